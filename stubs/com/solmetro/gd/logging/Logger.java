// Stand-in for the container SDK.
package com.solmetro.gd.logging;

import android.util.Log;

public class Logger {
    public static void info(Object source, String message) {
        Log.i(String.valueOf(source), message);
    }

    public static void warn(Object source, String message) {
        Log.w(String.valueOf(source), message);
    }
}
