/*
 * Listens on the app-local broadcast bus for the pull-upload-data action. It stores the map of
 * upload statuses (keyed by long id) that the intent carries, logs it, and passes it to each
 * listener in the public listeners list. The receiver is registered in the constructor and is not
 * unregistered anywhere in this class. The stored map is replaced on every matching broadcast,
 * even when the new value is null.
 */
package com.solmetro.sync.syncadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.gcs2.AppLog;
import ews.sync.UploadStatus;
import ews.sync.UploadStatusListener;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UploadStatusTracker {

    /**
     * The receiver iterates this list while delivering, so a listener that adds or removes
     * listeners from inside onStatusChanged would cause a ConcurrentModificationException.
     */
    public final List<UploadStatusListener> listeners;

    public Map<Long, ? extends UploadStatus> uploadStatusMap;

    /**
     * Writes one error-level log line per entry, for example "key 42 status ..." for id 42. It
     * logs nothing while the map is null.
     */
    public final void logUploadStatuses() {
        final Map<Long, ? extends UploadStatus> uploadStatusMap = this.uploadStatusMap;
        if (uploadStatusMap != null) {
            for (Map.Entry<Long, ? extends UploadStatus> entry : uploadStatusMap.entrySet()) {
                final long id = entry.getKey();
                UploadStatus status = entry.getValue();
                AppLog.logErrorMessage(this, "items-sync", "key " + id + " status " + status);
            }
        }
    }

    public UploadStatusTracker(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        listeners = new ArrayList<>();
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(localBroadcastManager, "LocalBroadcastManager.getInstance(context)");
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.solmetro.sync.connection.PullUploadData");
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A null intent gives a null action, which does not match, so the broadcast is
                // ignored.
                final String action = intent != null ? intent.getAction() : null;
                if (Intrinsics.areEqual(action, "com.solmetro.sync.connection.PullUploadData")) {
                    // getSerializableExtra returns null when the extra is absent, and listeners
                    // are then not called at all.
                    uploadStatusMap = (Map<Long, ? extends UploadStatus>) intent.getSerializableExtra("com.solmetro.sync.connection.UploadMap");
                    for (UploadStatusListener listener : listeners) {
                        Map<Long, ? extends UploadStatus> statusMap = uploadStatusMap;
                        if (statusMap != null) {
                            // The whole map is logged once per listener inside the loop. With
                            // three listeners each entry is logged three times, and with no
                            // listeners it is not logged.
                            logUploadStatuses();
                            listener.onStatusChanged(statusMap);
                        }
                    }
                }
            }
        }, intentFilter);
    }
}
