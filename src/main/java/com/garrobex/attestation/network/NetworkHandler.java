package com.garrobex.attestation.network;

import com.garrobex.attestation.impl.ClientContext;
import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;

import java.util.logging.Level;

/**
 * Tracks the subscription waiting for network changes and the receiver that serves it.
 */
public final class NetworkHandler {
	/**
	 * The receiver is built on this same set, so an entry removed here is no longer notified.
	 */
	public final SubscriptionSet subscriptionSet = new SubscriptionSet();
	@SuppressWarnings("FieldCanBeLocal")
	public final ConnectivityReceiver receiver = new ConnectivityReceiver(subscriptionSet);
	public final ClientContext clientContext;
	// Limits to 1 subscriber per handler.
	public boolean subscribed = false;
	public NetworkSubscription subscription = null;

	public NetworkHandler(ClientContext clientContext) {
		new ConnectivityChecker();
		this.clientContext = clientContext;
	}

	// Unregisters the receiver and drops the current subscription.
	public final void unsubscribeFromNetworkUpdates() {
		// Only the flag decides. Android throws if a receiver that was never registered is
		// unregistered.
		if (subscribed) {
			clientContext.context.unregisterReceiver(receiver);
			// NetworkSubscription does not override equals, so removal matches this exact
			// instance.
			subscriptionSet.entries.remove(subscription);
			subscribed = false;
			SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB NetworkHandler unsubscribeFromNetworkUpdates");
		} else {
			SafetyNetAttestationBuilder.getLogger(clientContext.builder).log(Level.INFO, "SNETLIB NetworkHandler unsubscribeFromNetworkUpdates: wasn't subscribed");
		}
	}

	// Polls connectivity every 25 msec for up to 100 msec.
	public final boolean waitForConnection() {
		long startTime = System.currentTimeMillis();
		boolean networkReady = false;
		// The sleep follows every check, even a successful one. Checks at 0, 25, 50 and 75 ms fit
		// the window, so the caller blocks for up to about 125 ms. An interrupt is swallowed and
		// polling goes on.
		while (System.currentTimeMillis() < startTime + 100 && !networkReady) {
			networkReady = ConnectivityChecker.isConnected(clientContext.context);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		return networkReady;
	}
}
