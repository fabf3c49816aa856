/*
 * A Threat whose type is always ApplicationSecurity; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatApplicationSecurity extends Threat {
    public ThreatApplicationSecurity() {
        super(ThreatType.ApplicationSecurity);
    }
}
