package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Monitors the responses from the underlying tasks, retrying through the `RetryFailureListener`,
 * and conveys the final result to its own listeners.
 */
public final class RetryTask extends DelegatingTask implements AttestationFailureListener, AttestationSuccessListener {
	private FailureResult failure;
	private SuccessResult success;
	private final RetryFailureListener retryFailureListener;

	private final List successListeners = Collections.synchronizedList(new ArrayList());
	private final List failureListeners = Collections.synchronizedList(new ArrayList());

	private ClientContext clientContext;

	/**
	 * Sets up a task which hides the active task as a delegate, so that it can be replaced by a retry.
	 * @param clientContext which is the current scoped context of the references to be made.
	 * @param task which is the tracked process
	 * @param client which makes retries.
	 * @param packageName which is required to be submitted.
	 * @param input which is required as well.
	 */
	public RetryTask(ClientContext clientContext, AttestationTask task, AttestationClient client, String packageName, byte[] input) {
		this.clientContext = clientContext;
		// This task is both fallback and retry target. Non-retryable failures reach onFailure, and
		// retries come back through setDelegate.
		retryFailureListener = new RetryFailureListener(clientContext, this, client, packageName, input, this);
		// Must come after retryFailureListener is assigned, because setDelegate attaches it.
		setDelegate(task);
	}

	/**
	 * Sets the delegate, clears the stored results and listens to the delegate.
	 * @param task which is generated for a particular processing entity.
	 */
	@Override
	public void setDelegate(AttestationTask task) {
		super.setDelegate(task);
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SnetRetryTask setDelegateTask " + task);
		// Clearing old results makes listeners added after a retry wait for the new attempt
		// instead of getting the old failure.
		failure = null;
		success = null;
		// Failures go to retryFailureListener rather than this, so a retryable failure never
		// reaches this task's listeners.
		super.delegate.addOnFailureListener(retryFailureListener);
		super.delegate.addOnSuccessListener(this);
	}

	/**
	 * Notifies on failure immediately, if we have a failure event in the call-chain.
	 * @param listener which is attached.
	 * @return this task.
	 */
	@Override
	public AttestationTask addOnFailureListener(AttestationFailureListener listener) {
		// A stored failure is replayed at once and the listener is not kept. Otherwise it waits,
		// so each listener is called at most once per result.
		if (null != failure) {
			listener.onFailure(failure.input, failure.exception);
		} else {
			failureListeners.add(listener);
		}
		return this;
	}

	/**
	 * Notifies on success immediately, if we have a success event in the call-chain.
	 * @param listener which is attached.
	 * @return this task.
	 */
	@Override
	public AttestationTask addOnSuccessListener(AttestationSuccessListener listener) {
		if (null != this.success) {
			listener.onSuccess(success.input, success.token);
		} else {
			successListeners.add(listener);
		}
		return this;
	}

	/**
	 * Notifies the registered observers, and saves the result for delayed notifications.
	 * @param input which is sent out
	 * @param exception for the error.
	 */
	@Override
	public void onFailure(final byte[] input, final Exception exception) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SnetRetryTask onFailure " + exception);
		// Pending listeners are called first, then dropped, then the result is stored for
		// listeners added later.
		for (Object obj : failureListeners) {
			AttestationFailureListener listener = (AttestationFailureListener) obj;
			listener.onFailure(input, exception);
		}
		failureListeners.clear();
		failure = new FailureResult(input, exception);
	}

	/**
	 * Notifies the registered observers, and saves the result for delayed notifications.
	 * @param input which is sent out
	 * @param token for the signature.
	 */
	@Override
	public void onSuccess(final byte[] input, final String token) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SnetRetryTask onSuccess");
		// Same order as failures: notify, clear, then store the result.
		for (Object obj : successListeners) {
			AttestationSuccessListener listener = (AttestationSuccessListener) obj;
			listener.onSuccess(input, token);
		}
		successListeners.clear();
		success = new SuccessResult(input, token);
	}

}
