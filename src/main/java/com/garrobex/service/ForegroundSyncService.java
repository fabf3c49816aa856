/*
 * Service that promotes itself to the foreground with the shared sync notification on each start
 * command. It then registers that notification's sync-state receiver, and unregisters it on
 * destroy. It cannot be bound.
 */
package com.garrobex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.gcs2.AppLog;

public class ForegroundSyncService extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ForegroundNotification.unregisterReceiver();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startForeground(
            ForegroundNotification.NOTIFICATION_ID,
            ForegroundNotification.getNotification()
        );
        ForegroundNotification.registerReceiver();
        AppLog.logErrorWithTag(this, "synk", "Promoted to foreground service");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start requests are pending.
        return START_NOT_STICKY;
    }
}
