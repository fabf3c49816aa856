/*
 * Wi-Fi security threat whose permission-denied answer comes straight from a native call.
 */
package com.garrobex.security.threat;

public class ThreatWiFiSecurity extends Threat {
    public ThreatWiFiSecurity() {
        super(ThreatType.WiFiSecurity);
    }

    public boolean isPermissionDeniedByUser() {
        return nW();
    }

    private native boolean nW();
}
