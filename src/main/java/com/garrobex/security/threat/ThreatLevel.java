package com.garrobex.security.threat;

/**
 * The overall threat level the native side reports.
 */
public enum ThreatLevel {
    Low
}
