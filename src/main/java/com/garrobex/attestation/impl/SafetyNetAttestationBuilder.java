package com.garrobex.attestation.impl;

import android.content.Context;
import android.util.Base64;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.attestation.AttestationClient;

import java.util.Random;
import java.util.logging.Logger;

/**
 * Builds the Attestation Client and holds the logger shared by the clients it creates.
 */
@SuppressWarnings("unused")
public class SafetyNetAttestationBuilder implements AttestationBuilder {
	private Logger logger = null;

	/**
	 * Returns the logger of the given builder.
	 * @param builder which holds the logger.
	 * @return a Logger instance.
	 */
	public static Logger getLogger(SafetyNetAttestationBuilder builder) {
		// Stays null until createClient or setLogger sets it. Callers log through it without a
		// null check.
		return builder.logger;
	}

	@Override
	public AttestationClient createClient(Context context) {
		// A logger given through setLogger is kept. Otherwise 4 random bytes become an 8-character
		// Base64 name (6 characters plus "=="), so each builder gets its own logger.
		if (null == logger) {
			byte[] bytes = new byte[4];
			new Random().nextBytes(bytes);
			logger = Logger.getLogger(Base64.encodeToString(bytes, Base64.DEFAULT).trim());
		}
		// Calls pass through retry, then the network check, then Play Services. All three layers
		// share one ClientContext.
		ClientContext clientContext = new ClientContext(this, context);
		SafetyNetClient safetyNetClient = new SafetyNetClient(clientContext);
		NetworkAwareClient networkAwareClient = new NetworkAwareClient(clientContext, safetyNetClient);
		return new RetryClient(clientContext, networkAwareClient);
	}

	@Override
	public AttestationBuilder setLogger(Logger logger) {
		// Clients made earlier also switch to this logger, because they read it from the builder
		// on every log call.
		this.logger = logger;
		return this;
	}
}
