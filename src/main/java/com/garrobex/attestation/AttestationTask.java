package com.garrobex.attestation;

/**
 * A pending attestation whose result reaches the listeners added to it.
 */
public interface AttestationTask {
	AttestationTask addOnFailureListener(AttestationFailureListener listener);

	AttestationTask addOnSuccessListener(AttestationSuccessListener listener);
}
