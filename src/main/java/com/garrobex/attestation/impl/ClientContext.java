package com.garrobex.attestation.impl;

import android.content.Context;

/**
 * Stores the necessary state which is passed to the various clients processing attestation
 * requests.  They use it as the shared-resources pool.
 */
public final class ClientContext {
	public SafetyNetAttestationBuilder builder;
	public Context context;

	/**
	 * Both fields stay null until assigned. Clients read builder and context without checks.
	 */
	public ClientContext() { }

	public ClientContext(SafetyNetAttestationBuilder builder, Context context) {
		this.builder = builder;
		this.context = context;
	}
}
