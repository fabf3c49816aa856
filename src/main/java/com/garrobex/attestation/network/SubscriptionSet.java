/*
 * Holds the network subscriptions that ConnectivityReceiver walks, in insertion order.
 */
package com.garrobex.attestation.network;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of network subscribers.
 */
public final class SubscriptionSet {
	/**
	 * Iterating code must hold this set's lock.
	 */
	public final Set entries = Collections.synchronizedSet(new LinkedHashSet());
}
