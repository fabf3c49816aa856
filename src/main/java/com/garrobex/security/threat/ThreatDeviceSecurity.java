/*
 * A Threat whose type is always DeviceSecurity; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatDeviceSecurity extends Threat {
    public ThreatDeviceSecurity() {
        super(ThreatType.DeviceSecurity);
    }
}
