package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;

/**
 * A task which has already failed with a Play Services status code.  Every failure listener that is
 * added is told of the failure right away; success listeners are never called.
 */
public final class FailedAttestationTask implements AttestationTask {

	private final byte[] input;
	private final int errorCode;

	/**
	 * Encapsulates the failed attest request into a PlayServices compatible wrapper.
	 * @param input from the client.
	 * @param errorCode which is the Play Services status code.
	 */
	public FailedAttestationTask(byte[] input, int errorCode) {
		this.input = input;
		this.errorCode = errorCode;
	}

	/**
	 * Reports the failure to the listener right away.
	 * @param listener for handling the failure.
	 * @return the same instance, per standard Task behavior.
	 */
	@Override
	public AttestationTask addOnFailureListener(AttestationFailureListener listener) {
		// Codes not listed, such as 0 or 12, keep UNKNOWN.
		String message = "UNKNOWN";

		// Maps the status code to a readable message.
		switch (errorCode) {
		case 1: message = "missing play services"; break;
		case 2: message = "need to update play services"; break;
		case 3: message = "play services disabled"; break;
		case 4: message = "required sign in"; break;
		case 5: message = "invalid account"; break;
		case 6: message = "resolution required"; break;
		case 7: message = "network error"; break;
		case 8: message = "internal error"; break;
		case 10: message = "developer error"; break;
		case 13: message = "canceled"; break;
		case 14: message = "timeout"; break;
		case 15: message = "interrupted"; break;
		case 16: message = "api unavailable"; break;
		case 17: message = "failed sign in"; break;
		case 9: message = "invalid service"; break;
		case 18: message = "service updating"; break;
		case 19: message = "service missing permission"; break;
		case 20: message = "restricted profile"; break;
		case 11: message = "failed license check"; break;
		}
		// Each listener gets its own exception instance.
		Exception e = new AttestationPlayServicesException(errorCode, message);
		// The listener is called on the caller's thread before this returns, even if it is added
		// long after construction. A listener added twice is told twice.
		listener.onFailure(input, e);
		return this;    // To stay consistent with Task behavior.
	}

	@Override
	public AttestationTask addOnSuccessListener(AttestationSuccessListener listener) {
		// Success listeners are neither stored nor called.
		return this;    // No-op.
	}
}
