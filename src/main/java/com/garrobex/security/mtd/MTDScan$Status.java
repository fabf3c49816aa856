/*
 * Maps integer scan status codes to constants through a table filled once when the enum loads;
 * fromCode returns null for any code not listed, such as 3.
 */
package com.garrobex.security.mtd;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan status
 */
public enum MTDScan$Status {

    UNKNOWN(-1),
    LITE(0),
    FULL(1),
    DORMANT(2),
    INITIAL_SCAN_ONLY(4);

    private static final Map<Integer, MTDScan$Status> BY_VALUE = new HashMap<>();

    static {
        for (MTDScan$Status s : values()) {
            BY_VALUE.put(s.code, s);
        }
    }

    private final int code;

    private MTDScan$Status(int code) {
        this.code = code;
    }

    public static MTDScan$Status fromCode(int code) {
        return BY_VALUE.get(code);
    }
}
