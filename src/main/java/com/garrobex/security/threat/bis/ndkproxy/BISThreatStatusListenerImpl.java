package com.garrobex.security.threat.bis.ndkproxy;

/**
 * Native entry points for threat status updates.
 */
public class BISThreatStatusListenerImpl
{
    /**
     * These names and signatures must match what the native library binds through JNI.
     */
    public native void onNewIdentityStatus(String identityId, String provisioningURL, String reason);

    public native void onNewGeoZoneStatus(String geoZone, String reason);

    public native void resetThreatStatus();
}
