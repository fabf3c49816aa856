/*
 * A Threat whose type is always NetworkSecurity; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatNetworkSecurity extends Threat {
    public ThreatNetworkSecurity() {
        super(ThreatType.NetworkSecurity);
    }
}
