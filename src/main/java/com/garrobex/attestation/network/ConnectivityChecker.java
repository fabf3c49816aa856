package com.garrobex.attestation.network;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GoogleApiAvailability;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks for network connectivity and Play Services availability.
 */
public final class ConnectivityChecker {

	/**
	 * Verifies that the device has network connectivity, regardless of type, and that Play Services
	 * does not report a network error.
	 * @param context in which check is being made.
	 * @return boolean for connectivity presence.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected. With no active network the
		// result is false.
		boolean connected = info != null && info.isConnectedOrConnecting();
		// 7 is the network error status code.
		boolean playServicesReachable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 7;
		// Both must hold, so a network that is up still fails when Play Services reports status 7.
		return connected && playServicesReachable;
	}

}
