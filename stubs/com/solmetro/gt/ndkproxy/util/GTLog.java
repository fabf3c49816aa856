// Stand-in for the container SDK: the container log goes to android.util.Log.
package com.solmetro.gt.ndkproxy.util;

import com.solmetro.gd.ndkproxy.GDLog;

public class GTLog {
    public static void DBGPRINTF(int level, String message) {
        GDLog.DBGPRINTF(level, message);
    }

    public static void DBGPRINTF(int level, String tag, String message) {
        GDLog.DBGPRINTF(level, tag, message);
    }
}
