// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.uujqz;

public class zgfkv {
    /** Whether analytics collection is on: it is, into the event sender's stand-in back end (qddsx.zgfkv). */
    public static boolean eahy() {
        return true;
    }

    public static boolean jcf(String s) {
        return s == null || s.isEmpty();
    }
}
