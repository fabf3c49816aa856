/*
 * Starts and stops the foreground sync service with explicit intents built from the given context,
 * and logs each request.
 */
package app.sync3;

import android.content.Context;
import android.content.Intent;

import app.gcs2.AppLog;

import com.garrobex.service.ForegroundSyncService;

public class ForegroundSyncLauncher {
    public void start(Context context) {
        AppLog.logErrorMessage(this, "synk", "Starting foreground sync service");
        Intent servIntent = new Intent(context, ForegroundSyncService.class);
        // A service started this way must call startForeground soon afterwards, or Android stops
        // it with an error.
        context.startForegroundService(servIntent);
    }
    public void stop(Context context) {
        AppLog.logErrorMessage(this, "synk", "Stopping foreground sync service");
        Intent servIntent = new Intent(context, ForegroundSyncService.class);
        context.stopService(servIntent);
    }
}
