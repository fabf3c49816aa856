// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.uujqz;

public class zgfkv {
    /** Whether analytics collection is on: there is no analytics back end here. */
    public static boolean eahy() {
        return false;
    }

    public static boolean jcf(String s) {
        return s == null || s.isEmpty();
    }
}
