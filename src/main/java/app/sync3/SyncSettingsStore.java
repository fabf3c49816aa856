/*
 * Exchanges sync preferences as JSON for the FollowMe settings source. getSettings reads the
 * persistent-sync switch and the timeout from AppSettings, and applySettings writes incoming
 * values back, enforces the minimum timeout, starts or stops the foreground service and
 * reschedules the periodic job. That order matters, because the job reads the timeout from
 * settings when it is scheduled.
 */
package app.sync3;

import app.artifex.AppSettings;
import app.followme.FollowMeSettingsSource;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.solmetro.utils.Application;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncSettingsStore implements FollowMeSettingsSource {
    public final SyncJobScheduler scheduler;

    public SyncSettingsStore(SyncJobScheduler scheduler) {

        this.scheduler = scheduler;
    }

    @Override
    public JSONObject getSettings() {
        boolean persistentSync = AppSettings.getBooleanSetting("sync_settings_persistent_sync");
        long syncTimeout = AppSettings.getLongSetting("sync_settings_timeout");
        JSONObject json = new JSONObject();
        try {
            json.put("sync_timeout", syncTimeout);
            json.put("persistent_sync_enabled", persistentSync);
        } catch (JSONException e) {
            AppLog.logInfoTagged("synk", "getData: Exception ", e);
        }
        return json;
    }

    @Override
    public void applySettings(JSONObject data, JSONObject deviceLinkDataJson) {
        try {
            // Both keys are read before anything is saved, so a missing or mistyped key throws and
            // leaves every setting unchanged.
            boolean persistentSync = data.getBoolean("persistent_sync_enabled");
            long syncTimeout = data.getLong("sync_timeout");
            AppSettings.setBooleanSetting("sync_settings_persistent_sync", persistentSync);
            // The timeout is stored as a string; for example, 600000 becomes "600000", which the
            // next line then raises to 900000.
            AppSettings.setStringSetting("sync_settings_timeout", String.valueOf(syncTimeout));
            ServiceLocator.get(SyncTimeoutSettings.class).ensureMinimumTimeout();
            if (persistentSync) {
                scheduler.foregroundSyncService.start(Application.secureContext);
            } else {
                scheduler.foregroundSyncService.stop(Application.secureContext);
            }
            scheduler.reschedule();

        } catch (JSONException e) {
            AppLog.logInfoTagged("synk", "setData: Exception ", e);
        }
    }
}
