package com.garrobex.security.threat;

/**
 * The kinds of threat the native side reports, in the order ThreatStatus.getThreat reads their
 * ordinals. Ordinals 4 and 5 have no threat class there.
 */
public enum ThreatType {
    AppMalware, AppSideload, DeviceSecurity, DeviceSoftware, Type4, Type5, GeoZone, Identity,
    ApplicationSecurity, NetworkSecurity, WiFiSecurity
}
