/*
 * A Threat whose type is always Identity; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatIdentity extends Threat {
    public ThreatIdentity() {
        super(ThreatType.Identity);
    }
}
