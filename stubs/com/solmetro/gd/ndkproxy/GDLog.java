// Stand-in for the container SDK: the container log goes to android.util.Log. The Application
// looks up DBGPRINTF(int, String) by reflection.
package com.solmetro.gd.ndkproxy;

import android.util.Log;

public class GDLog {
    public static void DBGPRINTF(int level, String message) {
        Log.println(level <= 12 ? Log.ERROR : level <= 14 ? Log.INFO : Log.DEBUG, "GD", message);
    }

    public static void DBGPRINTF(int level, String tag, String message) {
        DBGPRINTF(level, tag + ": " + message);
    }
}
