package com.garrobex.attestation.playServices;

import android.content.Context;

import b.d.a.a.b.b_2;
import b.d.a.a.b.c;

public final class PlayServicesAvailabilityImpl implements AttestationPlayServices {
    public static int getPlayServicesStatus(Context context){
        return b_2.c_3.b( context, c.a_4 );
    }

    @Override
    public final boolean isPlayServicesAvailable(Context context ) {
        // Only a status of exactly 0 counts as available; every other status gives false.
        return getPlayServicesStatus( context ) == 0;
    }
}
