package com.garrobex.attestation.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;

import java.util.logging.Level;

/**
 * Listens for network connectivity changes from Android and notifies the subscribers.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {

	private final SubscriptionSet subscriptions;

	/**
	 * Plugs this receiver into the set of subscribers it will handle.
	 * @param subscriptions to notify on connectivity changes.
	 */
	public ConnectivityReceiver(SubscriptionSet subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * Handles network-changes.  Runs the callback of each subscription once the network is confirmed,
	 * then unsubscribes its handler.
	 * @param context where the broadcast was fired.
	 * @param intent that triggered the receiver.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Null intents and any other broadcast action are ignored.
		if (null == intent || !"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) return;

		// A synchronized wrapper does not lock iteration by itself, so the lock is taken
		// explicitly.
		synchronized (subscriptions.entries) {
			for (Object obj : subscriptions.entries) {
				NetworkSubscription listening = (NetworkSubscription) obj;
				Log.e("SNETLIB", "Network notifyListener " + listening.getClass().getSimpleName() + true);
				SafetyNetAttestationBuilder.getLogger(listening.handler.clientContext.builder).log(Level.INFO, "SNETLIB NetworkHandler networkChanged eventResult: " + true);
				// onReceive runs on the main thread by default. Each subscription can block it for
				// up to about 125 ms.
				boolean actualResult = listening.handler.waitForConnection();
				// A subscription whose network is not up yet stays in the set and is checked again
				// on the next broadcast.
				if (actualResult) {
					// The callback runs before the handler unsubscribes.
					listening.callback.run();
					listening.handler.unsubscribeFromNetworkUpdates();
				}
				SafetyNetAttestationBuilder.getLogger(listening.handler.clientContext.builder).log(Level.INFO, "SNETLIB NetworkHandler networkChanged queryResult: " + actualResult);
			}
		}
	}
}
