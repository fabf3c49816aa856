/*
 * A Threat whose type is always DeviceSoftware; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatDeviceSoftware extends Threat {
    public ThreatDeviceSoftware() {
        super(ThreatType.DeviceSoftware);
    }
}
