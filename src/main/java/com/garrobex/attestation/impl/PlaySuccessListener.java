/*
 * Adapts a Play Services success callback. The result is cast to a SafetyNet AttestationResponse,
 * and its JWS result string is passed to the wrapped listener along with the original input.
 */
package com.garrobex.attestation.impl;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.garrobex.attestation.AttestationSuccessListener;

import java.util.logging.Level;

/**
 * Passes the token of a Play Services response to the wrapped listener.
 */
public final class PlaySuccessListener implements OnSuccessListener<Object> {
	private final AttestationSuccessListener listener;
	private final byte[] input;
	private ClientContext clientContext;

	public PlaySuccessListener(AttestationSuccessListener listener, byte[] input, ClientContext clientContext) {
		this.listener = listener;
		this.input = input;
		this.clientContext = clientContext;
	}

	public void onSuccess(Object result) {
		// The cast assumes the task yields an AttestationResponse, as the SafetyNet task from
		// SafetyNetClient does; any other result type throws ClassCastException.
		SafetyNetApi.AttestationResponse r = (SafetyNetApi.AttestationResponse) result;
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SNetSuccessListener native onSuccess fired");
		listener.onSuccess(input, r.getJwsResult());
	}
}
