package com.garrobex.attestation.impl;

import app.notes.list.AppHelpers;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Determines whether a failed token generation request is eligible for another attempt, and if so
 * starts it and hands the new task to the retry task.  Other failures go to the fallback listener.
 */
public final class RetryFailureListener implements AttestationFailureListener {

	// Status codes for which the request is attempted again.
	private static List retryableCodes = Arrays.asList(7, 8, 14, 15);

	private final ClientContext clientContext;

	private final AttestationFailureListener fallbackListener;
	private final AttestationClient client;
	private final String packageName;
	private final byte[] input;
	private final DelegatingTask retryTask;

	// Most further attempts made for one request.
	private static final int MAX_RETRIES = 3;
	private int attempts;

	/**
	 * Constructs the handler instance.
	 * @param clientContext which is used for logging.
	 * @param fallbackListener which is the default handler.
	 * @param client which makes the new attempt.
	 * @param packageName which is passed again to the client.
	 * @param input which is the challenge itself.
	 * @param retryTask which receives the new attempt.
	 */
	public RetryFailureListener(ClientContext clientContext, AttestationFailureListener fallbackListener, AttestationClient client, String packageName, byte[] input, DelegatingTask retryTask) {
		// In RetryTask's use, fallbackListener and retryTask are the same RetryTask instance.
		this.clientContext = clientContext;
		this.fallbackListener = fallbackListener;
		this.client = client;
		this.packageName = packageName;
		this.input = input;
		this.retryTask = retryTask;
	}

	@Override
	public void onFailure(byte[] input, Exception e) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.SEVERE, "SNETLIB SNetRetryListener onFailure", e);
		if (e instanceof AttestationPlayServicesException) {
			AttestationPlayServicesException se = (AttestationPlayServicesException) e;

			SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.SEVERE, "SNETLIB SNetRetryListener onFailure code name: " + AppHelpers.statusCodeToString(se.getCode()));
			// Codes 7, 8, 14 and 15 are retried: network error, internal error, timeout and
			// interrupted in FailedAttestationTask's mapping. Every retried task gets this listener
			// again, so the attempts are capped at MAX_RETRIES. Other codes, such as 2, go to the
			// fallback.
			if (retryableCodes.contains(se.getCode()) && attempts < MAX_RETRIES) {
				attempts++;
				// This is a known condition we can retry.
				AttestationTask retryAttestation = client.attest(this.input, packageName);
				// A null task falls through, so the fallback gets the original failure.
				if (null != retryAttestation) {
					// setDelegate clears the stored result and attaches this listener to the new
					// task.
					retryTask.setDelegate(retryAttestation);
					return;
				}
			}
		}
		// Error fell through means it wasn't retry-able or no retry task was returned.
		fallbackListener.onFailure(input, e);
	}
}
