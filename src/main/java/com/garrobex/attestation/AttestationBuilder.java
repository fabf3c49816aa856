/*
 * Creates AttestationClient instances for a Context; setLogger returns a builder so that calls can
 * be chained.
 */
package com.garrobex.attestation;

import android.content.Context;

import java.util.logging.Logger;

/**
 * Builds attestation clients.
 */
public interface AttestationBuilder {
	AttestationClient createClient(Context context);

	AttestationBuilder setLogger(Logger logger);
}
