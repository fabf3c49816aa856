/*
 * Asks GoogleApiAvailability for the Play services status against the client library's required
 * version, and treats only status 0 (ConnectionResult.SUCCESS) as available. Any other code, such
 * as missing or outdated services, yields false.
 */
package com.garrobex.attestation.playServices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class PlayServicesAvailabilityImpl implements AttestationPlayServices {
    public static int getPlayServicesStatus(Context context){
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE );
    }

    @Override
    public final boolean isPlayServicesAvailable(Context context ) {
        return getPlayServicesStatus( context ) == 0;
    }
}
