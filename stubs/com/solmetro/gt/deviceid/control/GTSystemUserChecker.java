// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.control;

import android.content.Context;
import android.os.Process;

public class GTSystemUserChecker {
    public static boolean isUser0(Context context) {
        return Process.myUid() / 100000 == 0;
    }
}
