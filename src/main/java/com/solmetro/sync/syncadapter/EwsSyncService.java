/*
 * A bound service that hands the system's sync framework the binder of one process-wide
 * SyncAdapterImpl. The adapter is created lazily in onCreate under a static lock, so a recreated
 * service reuses the existing instance instead of building a second one.
 */
package com.solmetro.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.sync.adapter.SyncAdapterImpl;

public class EwsSyncService extends Service {

    public static final Object lock = new Object();

    public static SyncAdapterImpl syncAdapterImpl;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapterImpl == null) {
                syncAdapterImpl = new SyncAdapterImpl(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so the adapter has been created by the time this is
        // called.
        return syncAdapterImpl.getSyncAdapterBinder();
    }
}
