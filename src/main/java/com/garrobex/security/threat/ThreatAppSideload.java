/*
 * A Threat whose type is always AppSideload; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatAppSideload extends Threat {
    public ThreatAppSideload() {
        super(ThreatType.AppSideload);
    }
}
