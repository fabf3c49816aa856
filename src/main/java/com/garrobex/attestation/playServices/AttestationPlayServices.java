/*
 * Reports whether Play Services can be used from the given context.
 */
package com.garrobex.attestation.playServices;

import android.content.Context;

public interface AttestationPlayServices {
    boolean isPlayServicesAvailable(Context context);
}
