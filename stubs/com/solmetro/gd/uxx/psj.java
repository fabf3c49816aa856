// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.uxx;

public class psj {
    public static void eahy(String tag, String message, Exception e) {
        android.util.Log.w(tag, message, e);
    }

    public static void eahy(Throwable where, String tag, String message) {
    }
}
