package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;

/**
 * Passes listeners on to a delegate task which can be replaced.
 */
public class DelegatingTask implements AttestationTask {
	/**
	 * Must be set before any listener is added.
	 */
	public AttestationTask delegate;

	public void setDelegate(AttestationTask delegate) {
		this.delegate = delegate;
	}

	/**
	 * Routes through the delegate to preserve behaviors.
	 * @param listener which handles the failure.
	 * @return a this to keep up with the style of caller.
	 */
	@Override
	public AttestationTask addOnFailureListener(AttestationFailureListener listener) {
		// A listener stays on the delegate that is current when it is added. Replacing the
		// delegate later does not move it.
		delegate.addOnFailureListener(listener);
		return this;
	}

	/**
	 * Routes through the delegate to preserve behaviors.
	 * @param listener which handles the success.
	 * @return a this to keep up with the style of caller.
	 */
	@Override
	public AttestationTask addOnSuccessListener(AttestationSuccessListener listener) {
		// Same rule as failures: the listener stays on the current delegate only.
		delegate.addOnSuccessListener(listener);
		return this;
	}
}
