/*
 * Wraps a client so that each request returns a RetryTask around the delegate's first attempt. On
 * a retryable failure, that task calls the same delegate again with the same input and alias. The
 * one-argument form looks up the alias from configuration first.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.config.AttestationConfig;

import java.util.logging.Level;

/**
 * Wraps a client so that attestations failing with a retryable status code are requested again.
 */
public final class RetryClient implements AttestationClient {

	private ClientContext clientContext;
	private AttestationClient delegate;

	public RetryClient(ClientContext clientContext, AttestationClient delegate) {
		this.clientContext = clientContext;
		this.delegate = delegate;
	}

	@Override
	public AttestationTask attest(byte[] input) {
		return attest(input, AttestationConfig.getInstance().getAlias(clientContext.context));
	}

	@Override
	public AttestationTask attest(byte[] input, String alias) {
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SNetRetryClient attest start");
		// The first attempt starts before any listener is attached; RetryTask attaches its own
		// listeners in its constructor.
		AttestationTask client = delegate.attest(input, alias);
		return new RetryTask(clientContext, client, delegate, alias, input);
	}

}
