package com.garrobex.attestation.network;

/**
 * Pairs a network handler with the callback to run once the network is available.
 */
public final class NetworkSubscription {
	public NetworkHandler handler;
	public Runnable callback;

	/**
	 * The receiver runs callback, then calls handler's unsubscribe.
	 */
	public NetworkSubscription(NetworkHandler handler, Runnable callback) {
		this.handler = handler;
		this.callback = callback;
	}
}
