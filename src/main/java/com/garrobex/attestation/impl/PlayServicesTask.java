package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.google.android.gms.tasks.Task;

/**
 * A wrapper which exposes a Google Task as an attestation task.
 */
public final class PlayServicesTask implements AttestationTask {

	private final byte[] input;
	private Task task;
	private ClientContext clientContext;

	/**
	 * Wraps a Google Task.
	 * @param task which is the Google task.
	 * @param input which is the data to be attested.
	 * @param clientContext for configuration.
	 */
	public PlayServicesTask(Task task, byte[] input, ClientContext clientContext) {
		this.task = task;
		this.input = input;
		this.clientContext = clientContext;
	}

	/**
	 * Wraps an Attestation failure handler into a Google-style callback.
	 * @param listener which handles failures.
	 * @return the same identity, much like Task.
	 */
	@Override
	public AttestationTask addOnFailureListener(final AttestationFailureListener listener) {
		// Each call registers a new wrapper, so a listener added twice is called twice. The
		// wrapper carries this task's input so the listener gets it back.
		task.addOnFailureListener(new PlayFailureListener(listener, this.input, this.clientContext));
		return this;
	}

	/**
	 * Wraps the client-handled token response in a Google-style callback.
	 * @param listener which is the client's success handler.
	 * @return the same identity, much like Task.
	 */
	@Override
	public AttestationTask addOnSuccessListener(final AttestationSuccessListener listener) {
		// The wrapper carries this task's input and context. Adding the same listener twice
		// registers it twice.
		task.addOnSuccessListener(new PlaySuccessListener(listener, this.input, this.clientContext));
		return this;
	}
}
