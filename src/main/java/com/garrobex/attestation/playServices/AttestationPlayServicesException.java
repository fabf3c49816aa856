package com.garrobex.attestation.playServices;

/**
 * A Play Services failure with its status code.
 */
public class AttestationPlayServicesException extends Exception {
    private final int code;

    public AttestationPlayServicesException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
