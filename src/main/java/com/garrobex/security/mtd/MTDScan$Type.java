/*
 * Converts scan type codes to constants and back. fromCode looks up a table built from all
 * constants when the enum loads and returns null for unknown codes, and getValue returns the code.
 */
package com.garrobex.security.mtd;

import java.util.HashMap;
import java.util.Map;

public enum MTDScan$Type {
    INVALID(-1),
    APK_SCAN(0),
    URL_SCAN(1),
    // Sideloaded iOS app
    IOS_SIDELOAD(2);

    private static final Map<Integer, MTDScan$Type> BY_VALUE = new HashMap<>();

    static {
        for (MTDScan$Type t : values()) {
            BY_VALUE.put(t.code, t);
        }
    }

    private final int code;

    private MTDScan$Type(int code) {
        this.code = code;
    }

    public static MTDScan$Type fromCode(int code) {
        return BY_VALUE.get(code);
    }

    public int getValue() {
        return this.code;
    }
}
