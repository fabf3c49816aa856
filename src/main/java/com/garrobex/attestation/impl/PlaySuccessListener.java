package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationSuccessListener;

import java.util.logging.Level;

/**
 * Passes the token of a Play Services response to the wrapped listener.
 */
public final class PlaySuccessListener {
	private final AttestationSuccessListener listener;
	private final byte[] input;
	private ClientContext clientContext;

	public PlaySuccessListener(AttestationSuccessListener listener, byte[] input, ClientContext clientContext) {
		this.listener = listener;
		this.input = input;
		this.clientContext = clientContext;
	}

	public void onSuccess(Object result) {
		// The cast is unchecked. A result of another type throws here, and the listener is not
		// called.
		b.d.a.a.b.h.h_2 r = (b.d.a.a.f.b_2) result;
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SNetSuccessListener native onSuccess fired");
		// The listener gets the input given when the wrapper was built, not one read from the
		// result.
		listener.onSuccess(input, ((b.d.a.a.f.c) r.a).b());
	}
}
