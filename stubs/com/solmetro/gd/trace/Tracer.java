// Stand-in for the container SDK.
package com.solmetro.gd.trace;

public class Tracer {
    public static void trace(Throwable where, String tag, String message) {
    }
}
