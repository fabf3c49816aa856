/*
 * Innermost client of the chain built by SafetyNetAttestationBuilder. On each request it checks
 * Play Services availability for the stored context. When Play Services is available, it starts a
 * SafetyNet attest call and wraps the Google task in a PlayServicesTask. Otherwise it returns a
 * FailedAttestationTask that reports the status to every failure listener. The one-argument form
 * takes the alias from AttestationConfig.
 */
package com.garrobex.attestation.impl;

import android.content.Context;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.config.AttestationConfig;
import com.garrobex.attestation.playServices.PlayServicesAvailabilityImpl;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.Task;

import java.util.logging.Level;

/**
 * Requests attestation of arbitrary data from Play Services when it is available, otherwise returns
 * a failed task carrying the availability status.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SafetyNetClient implements AttestationClient {
	private final ClientContext clientContext;

	@SuppressWarnings("unchecked")
	public SafetyNetClient(ClientContext clientContext) {
		new PlayServicesAvailabilityImpl();
		this.clientContext = clientContext;
	}

	@Override
	public AttestationTask attest(byte[] input) {
		return attest(input, AttestationConfig.getInstance().getAlias(clientContext.context));
	}

	@Override
	public AttestationTask attest(byte[] input, String alias) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SafetyNetAttestationClient attest start");
		int playServicesAvailability = PlayServicesAvailabilityImpl.getPlayServicesStatus(clientContext.context);
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SafetyNetAttestationClient attest playAvailable: " + playServicesAvailability);
		// 0 means Play Services is available.
		if (playServicesAvailability == 0) {
			Context context = clientContext.context;
			// The input is sent as the nonce of the SafetyNet request.
			Task task = SafetyNet.getClient(context).attest(input, alias);
			return new PlayServicesTask(task, input, clientContext);
		}

		// A non-zero status such as 2 yields a task whose failure listeners receive an
		// AttestationPlayServicesException with code 2 and its mapped message.
		return new FailedAttestationTask(input, playServicesAvailability);
	}
}
