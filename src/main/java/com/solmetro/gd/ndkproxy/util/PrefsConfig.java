/*
 * Declares native entry points for device, user and application identity values. Static getters
 * and setup calls sit alongside per-instance init, teardown and setter calls.
 */
package com.solmetro.gd.ndkproxy.util;

public class PrefsConfig {

    public static native String getApplicationId();
    public static native String getDeviceId();
    public static native String getUserId();

    public native void setUserId(String userId);
    public native void setProvDeviceId(String deviceId);

    /**
     * Takes fifteen values in a fixed order; only appState is an int, so swapping any two string
     * arguments still compiles.
     */
    public static native void initDeviceInfo(String applicationId, String deviceId, String userId,
                                      String itemguid, String deviceName, String deviceModel, int appState,
                                      String osName, String osVersion, String appVersion, String sdkVersion, String locale, String timeZone,
                                      String carrier, String buildId
    );

    public static native void setLegacyProvID(String legacyProvId);

    public native void ndkInit();
    public native void finishNative();
    public native void obtainSharedUserId();

}
