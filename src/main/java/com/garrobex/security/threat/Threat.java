package com.garrobex.security.threat;

/**
 * An active threat of one type.
 */
public class Threat {
    private final ThreatType type;

    public Threat(ThreatType type) {
        this.type = type;
    }

}
