package com.garrobex.attestation.config;

import android.content.Context;

/**
 * The alias attestation requests use when the caller gives none: the app's package name.
 */
public final class AttestationConfig {
	private static final AttestationConfig instance = new AttestationConfig();

	public static AttestationConfig getInstance() {
		return instance;
	}

	public String getAlias(Context context) {
		return context.getPackageName();
	}
}
