// Stand-in for the container SDK.
package com.solmetro.gt.ndkproxy.util;

public class GTUtils {
    public static boolean hasTestContext() {
        return false;
    }

    public static String getTestDataFor(String name) {
        return null;
    }
}
