package com.garrobex.attestation.impl;

/**
 * Holds the input and exception of a failed token generation.
 */
public final class FailureResult {
	public byte[] input;
	public Exception exception;

	/**
	 * Replayed to failure listeners added after the task failed.
	 */
	public FailureResult(byte[] input, Exception exception) {
		this.input = input;
		this.exception = exception;
	}
}
