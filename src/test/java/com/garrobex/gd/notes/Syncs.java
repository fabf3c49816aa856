package com.garrobex.gd.notes;

import android.content.ContentResolver;
import android.content.SyncRequest;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the phone's sync manager for a sync asked for with a SyncRequest: Robolectric records syncs
 * asked for by account, authority and extras, but has no sync service behind the SyncRequest form,
 * so this records that request the same way. Nor has it the status listeners; none is told of a change.
 */
@Implements(ContentResolver.class)
public class Syncs extends ShadowContentResolver {

    @Implementation
    protected static void requestSync(SyncRequest request) {
        ShadowContentResolver.requestSync(request.getAccount(), request.getProvider(), request.getBundle());
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return new Object();
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }
}
