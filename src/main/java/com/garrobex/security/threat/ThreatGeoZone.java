/*
 * A Threat whose type is always GeoZone; it takes no arguments.
 */
package com.garrobex.security.threat;

public class ThreatGeoZone extends Threat {
    public ThreatGeoZone() {
        super(ThreatType.GeoZone);
    }
}
