/*
 * Sends the extended sync status as a local broadcast with the PullExtendedSync action. Receivers
 * read the status from the ExtendedSyncState extra.
 */
package ews.sync;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import app.tasks.status.ExtendedSyncStatus;

import com.solmetro.utils.Application;

/**
 * Broadcasts the extended sync state inside the app.
 */
public final class ExtendedSyncBroadcaster {

    public static final void broadcastStatus(ExtendedSyncStatus extendedSyncStatus) {
        Intent intent = new Intent("com.solmetro.sync.connection.PullExtendedSync");
        // This putExtra overload compiles only if ExtendedSyncStatus is Parcelable or
        // Serializable.
        intent.putExtra("com.solmetro.sync.connection.ExtendedSyncState", extendedSyncStatus);
        // LocalBroadcastManager delivers only to receivers registered in this process through
        // Application.secureContext.
        LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
    }

}
