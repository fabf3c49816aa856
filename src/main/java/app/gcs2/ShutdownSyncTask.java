/*
 * Shared Runnable that logs and then stops the foreground sync service through the
 * ForegroundSyncLauncher looked up from ServiceLocator.
 */
package app.gcs2;

import app.sync3.ForegroundSyncLauncher;

import com.solmetro.utils.Application;

public final class ShutdownSyncTask implements Runnable {
    public static final ShutdownSyncTask INSTANCE = new ShutdownSyncTask();

    @Override
    public final void run() {
        AppLog.logInfoMessage(Application.class, "synk", "Shutting down foreground sync service");
        ServiceLocator.get(ForegroundSyncLauncher.class).stop(Application.secureContext);
    }
}
