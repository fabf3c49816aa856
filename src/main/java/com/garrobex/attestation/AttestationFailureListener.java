package com.garrobex.attestation;

/**
 * Told of a failed attestation of the given input.
 */
public interface AttestationFailureListener {
	void onFailure(byte[] input, Exception exception);
}
