// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.aqdzk;

public class psj {
    public static void eahy(Class<?> source, String message) {
        android.util.Log.e(source == null ? "GD" : source.getSimpleName(), message);
    }
    public static void pmopa(Class<?> source, String message) {
        android.util.Log.i(source == null ? "GD" : source.getSimpleName(), message);
    }
    public static void tdoao(Class<?> source, String message) {
        android.util.Log.d(source == null ? "GD" : source.getSimpleName(), message);
    }
    public static void jcf(Class<?> source, String message) {
        android.util.Log.w(source == null ? "GD" : source.getSimpleName(), message);
    }

    public static void eahy(android.app.Application application) {
    }
}
