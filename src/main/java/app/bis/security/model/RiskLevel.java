/*
 * Ordered risk levels, from least to most severe, with text parsing that falls back to UNKNOWN and
 * logs an error.
 */
package app.bis.security.model;

import launcher.util.LauncherLog;

public enum  RiskLevel {

    /**
     * Declaration order sets ordinal(), which RiskReport sorts by, so levels must stay listed from
     * least to most severe.
     */
    NONE("NONE"),
    UNKNOWN("UNKNOWN"),
    LOW("LOW"),
    MEDIUM("MEDIUM"),
    HIGH("HIGH"),
    CRITICAL("CRITICAL")
    ;

    private final String label;

    private RiskLevel(String label) {
        this.label = label;
    }

    /**
     * Compares case-insensitively with each label, so "high" gives HIGH; null or unmatched text
     * gives UNKNOWN.
     */
    public static RiskLevel parse(String value) {
        for (RiskLevel level: values()) {
            if (level.label.equalsIgnoreCase(value))
                return level;
        }

        LauncherLog.logError("LAUNCHER_LIB LBIS", "Bad security value received. Using UNKNOWN.");
        return RiskLevel.UNKNOWN;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return  label;
    }
}
