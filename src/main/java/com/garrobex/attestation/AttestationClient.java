package com.garrobex.attestation;

/**
 * Requests attestation of arbitrary data.
 */
public interface AttestationClient {
	AttestationTask attest(byte[] input);

	AttestationTask attest(byte[] input, String alias);
}
