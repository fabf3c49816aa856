/*
 * Raises the stored sync period to a floor of 900000 ms when it is lower, and leaves values at or
 * above the floor alone.
 */
package app.sync3;

import android.content.Context;

import app.artifex.AppSettings;
import app.gcs2.AppLog;

public class SyncTimeoutSettings {
    public final Context context;

    public SyncTimeoutSettings(Context ctx) {
        context = ctx;
    }
    public void ensureMinimumTimeout() {
        // Periodic jobs cannot run more often than every 15 minutes.
        boolean notSupportedTime = AppSettings.getLongSetting("sync_settings_timeout") < 900000L;
        if (notSupportedTime) {
            AppLog.logWarningMessage(this, "settings", "Not supported time sync, updating...");
            // For example, a stored 300000 fails the check and is replaced by 900000, while
            // exactly 900000 passes unchanged.
            AppSettings.setStringSetting("sync_settings_timeout", "900000");
        }
    }
}
