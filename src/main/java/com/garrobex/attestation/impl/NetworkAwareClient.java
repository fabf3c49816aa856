package com.garrobex.attestation.impl;

import app.attest.NetworkAwareAttestation;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.config.AttestationConfig;

import java.util.logging.Level;

/**
 * A delegating client whose attestation tasks are aware of the network state.
 */
@SuppressWarnings("WeakerAccess")
public final class NetworkAwareClient implements AttestationClient {
	private final ClientContext clientContext;

	private final AttestationClient delegate;

	public NetworkAwareClient(ClientContext clientContext, AttestationClient client) {
		this.clientContext = clientContext;
		this.delegate = client;
	}

	// Accessors for the network-aware attestation task.
	public static AttestationClient getDelegate(NetworkAwareClient client) {
		return client.delegate;
	}

	public static ClientContext getClientContext(NetworkAwareClient client) {
		return client.clientContext;
	}

	@Override
	public AttestationTask attest(byte[] input) {
		// Without an alias, the one from the shared config for this context is used.
		return attest(input, AttestationConfig.getInstance().getAlias(clientContext.context));
	}

	// How often a request has been made.  Useful for debugging.
	private int attestCount;

	@Override
	public AttestationTask attest(byte[] input, String alias) {
		// The count starts at 0 and belongs to this client instance.
		SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB SNetNetworkAwareClient attest " + attestCount++);
		// Each call returns a new task. The attempt itself is made by NetworkAwareAttestation.
		return new NetworkAwareAttestation(this, input, alias);
	}
}
