package com.garrobex.attestation;

/**
 * Given the token of a successful attestation of the given input.
 */
public interface AttestationSuccessListener {
	void onSuccess(byte[] input, String token);
}
