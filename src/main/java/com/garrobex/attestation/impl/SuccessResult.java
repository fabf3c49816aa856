package com.garrobex.attestation.impl;

/**
 * Holds the result of token generation.
 */
public final class SuccessResult {
	public byte[] input;
	public String token;

	/**
	 * Replayed to success listeners added after the task succeeded.
	 */
	public SuccessResult(byte[] input, String token) {
		this.input = input;
		this.token = token;
	}
}
