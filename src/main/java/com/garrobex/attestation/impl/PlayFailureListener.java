/*
 * Adapts a Play Services failure callback to an attestation failure listener. When the Google task
 * fails, it logs the exception and forwards it to the wrapped listener together with the original
 * input. An ApiException is rewritten as an AttestationPlayServicesException that carries its
 * status code and message; any other exception is passed on unchanged.
 */
package com.garrobex.attestation.impl;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.common.api.ApiException;
import androidx.annotation.NonNull;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;

import java.util.logging.Level;

/**
 * Converts Play Services failures into attestation failures for the wrapped listener.
 */
public final class PlayFailureListener implements OnFailureListener {
	private final AttestationFailureListener listener;
	private final byte[] input;
	private ClientContext clientContext;

	public PlayFailureListener(AttestationFailureListener listener, byte[] input, ClientContext clientContext) {
		this.listener = listener;
		this.input = input;
		this.clientContext = clientContext;
	}

	public void onFailure(@NonNull Exception e) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.SEVERE, "SNETLIB SNetFailureListener native onFailure fired", e);
		Exception converted = e;
		if (e instanceof ApiException) {
			ApiException ae = (ApiException) e;
			int code = ae.getStatusCode();
			// Keeping the status code is what lets RetryFailureListener match it against its
			// retryable codes, because that listener only inspects
			// AttestationPlayServicesException.
			converted = new AttestationPlayServicesException(code, ae.getStatus().getStatusMessage());
			SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.SEVERE, "ApiException : " + ae.getStatusCode());
		} else {
			SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.SEVERE, "Unknown error: " + e.getMessage());
		}
		listener.onFailure(input, converted);
	}
}
