/*
 * Native bindings for two static window switches, plus instance init and teardown.
 */
package com.solmetro.gd.ndkproxy.util;

public class WindowControl {

    public static native boolean switchWindow1();
    public static native boolean switchWindow2();

    public native void ndkInit();

    public native void finishNative();
}
