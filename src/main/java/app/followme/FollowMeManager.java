/*
 * Keeps a JSON settings document in step with a server. requestSettings fetches the document into
 * the shared settings field, or an empty object on failure, and can pass each keyed section to the
 * registered handlers. uploadSettings merges every handler's current section into that same
 * object, stamps id, lastModified and app_info, and sends it with PUT. If the PUT fails with 404,
 * it sends the object once more through sendJson. syncSettings fetches once if nothing has been
 * fetched yet, then uploads. Missing auth tokens are retried with 30-second sleeps while the
 * manager's lock is held, and each upload result goes to the listener's preferences.
 */
package app.followme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.format.DateUtils;

import app.artifex.AppSettings;
import app.gcs2.AppLog;
import app.gcs2.GcsException;
import app.gcs2.NoAuthTokenException;
import app.servers.discovery.GemsClient;
import b.a.migration.MigrationConfig;
import b.a.migration.MigrationCallback;

import com.solmetro.gd.apache.http.client.HttpResponseException;
import com.solmetro.utils.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android FollowMe client
 **/

public class FollowMeManager {
    /**
     * Used only to format the lastModified time in restoreSettings and to read the app version
     * name for app_info.
     */
    public final Context context;
    /**
     * Keyed by the top-level JSON property that holds each source's section. Null values are
     * skipped in both restore and upload.
     */
    public HashMap<String, FollowMeSettingsSource> handlers = new HashMap<>();
    /**
     * Must be a FollowMeEndpoint at runtime, because requestSettings and uploadSettings cast it
     * and would throw ClassCastException otherwise.
     */
    public final FollowMeHost host;
    /**
     * Null until requestSettings runs. After that it holds the last server document, or an empty
     * object after a failure. uploadSettings writes into this same object, so values from earlier
     * fetches and uploads stay in it.
     */
    public JSONObject settings;

    public FollowMeManager(Context context, FollowMeHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Requires settings to be non-null. A handler whose key has an object section gets
     * applySettings with that section and the shared app_info, which may be null. Any other
     * handler gets onRestored. Example: for {"mail":{...}} with handlers "mail" and "calendar",
     * mail is applied and calendar gets onRestored.
     */
    public final void restoreSettings() {
        JSONObject appInfo = settings.optJSONObject("app_info");
        for (String key : handlers.keySet()) {
            FollowMeSettingsSource handler = handlers.get(key);
            if (handler != null) {
                JSONObject settingFromHandler = settings.optJSONObject(key);
                if (settingFromHandler != null) {
                    handler.applySettings(settingFromHandler, appInfo);
                } else {
                    AppLog.logVerboseMessage(this, "follow-me", "Settings for " + AppLog.describe(key)
                            + " not found in FollowMe service");
                    handler.onRestored();
                }
            }
        }
        // A missing lastModified reads as 0, so the log shows the start of the epoch in local
        // time.
        long lastModified = settings.optLong("lastModified", 0);
        String lastModifiedStr = DateUtils.formatDateTime(context, (long) lastModified,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
        AppLog.logWarningMessage(this, "follow-me", "Settings from " + lastModifiedStr + " restored.");
    }

    /**
     * Does nothing for a null listener. Any other listener must be a MigrationCallback, or the
     * cast throws. The outcome goes to the holder's shared preferences through apply(), which
     * returns before the write is saved.
     */
    public final void onUploadFailed(FollowMeListener listener) {
        if (listener != null) {
            MigrationCallback migrationCallback = (MigrationCallback) listener;
            MigrationConfig.PreferencesHolder holder = migrationCallback.contextHolder;
            SharedPreferences sharedPreferences = holder.preferences.getPreferences();
            sharedPreferences.edit().putBoolean("ContainerMigrationCompleted", true).apply();
            AppLog.logVerboseMessage(holder, MigrationConfig.LOG_TAG, "Follow-me settings upload failed. Upload will be retried during next cold start.");

        }
    }

    /**
     * Mirrors onUploadFailed, recording the success outcome under the same preference key and
     * logging a warning.
     */
    public final void onUploadSucceeded(FollowMeListener listener) {
        if (listener != null) {
            MigrationCallback migrationCallback = (MigrationCallback) listener;
            MigrationConfig.PreferencesHolder holder = migrationCallback.contextHolder;
            SharedPreferences sharedPreferences = holder.preferences.getPreferences();
            sharedPreferences.edit().putBoolean("ContainerMigrationCompleted", false).apply();
            AppLog.logWarningMessage(holder, MigrationConfig.LOG_TAG, "Follow-me settings uploaded successfully.");
        }
    }

    /**
     * Each attempt builds a new client from the endpoint's followMeUrl. With maxRetries 3, a token
     * that never comes gives four attempts and three 30-second sleeps, all inside this lock. Every
     * other GcsException leaves an empty document. The restore step at the end runs even after a
     * failure, so with an empty object every handler gets onRestored.
     */
    public final synchronized void requestSettings(boolean restoreSettings, int maxRetries) {
        FollowMeEndpoint endpoint = (FollowMeEndpoint) host;

        GemsClient client = new GemsClient(endpoint.followMeUrl, 30000, endpoint, "follow-me", 3);
        try {
            settings = client.sendJson(null);
        } catch (NoAuthTokenException exception) {
            if (maxRetries > 0) {
                AppLog.logVerboseMessage(this, "follow-me", "requestSettings: No GD Auth Token, retrying...");
                try {
                    Thread.sleep(30000L);
                    requestSettings(restoreSettings, maxRetries - 1);
                    // The recursive call has already assigned settings and restored if asked.
                    // Without this return, restoreSettings would run a second time.
                    return;
                } catch (InterruptedException e) {
                    // An interrupted sleep ends the retries; the interrupt status is kept.
                    Thread.currentThread().interrupt();
                    settings = new JSONObject();
                }
            } else {
                AppLog.logInfoMessage(this, "follow-me", "requestSettings: No GD Auth Token, giving up.");
                settings = new JSONObject();
            }
        } catch (GcsException exception) {
            AppLog.logInfoWithThrowable(this, "follow-me", "requestSettings: Exception ", exception);
            settings = new JSONObject();
        }
        if (restoreSettings) {
            restoreSettings();
        }
    }


    /**
     * Synchronize Follow-me settings with server.
     *
     * @param listener Callback
     */
    public void syncSettingsAsync(FollowMeListener listener) {
        // syncSettings makes blocking network calls and may sleep, so a call from the main thread
        // is handed to the shared AsyncTask executor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Runnable syncRunnable = () -> syncSettings(listener);
            AsyncTask.EXECUTOR.execute(syncRunnable);
        } else {
            // no need to move the execution into a background
            // thread if it is already executing outside of
            // the application's main thread
            syncSettings(listener);
        }
    }


    /**
     * Requires settings to be non-null, which syncSettings ensures. If one handler throws, it is
     * logged and the others are still collected. Every path except the 404 fallback ends in
     * exactly one onUploadSucceeded or onUploadFailed call.
     */
    public final void uploadSettings(int retries, FollowMeListener listener) {
        synchronized (this) {
            Iterator<String> iterator = handlers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // get the settings and only send them if the are not
                    // blank/null
                    FollowMeSettingsSource handler = handlers.get(key);
                    JSONObject jsonObject = handler != null ? handler.getSettings() : null;
                    if (jsonObject != null) {
                        // A non-null section replaces that key's value in the document. Keys whose
                        // handler returns null keep whatever the fetched document already held.
                        settings.put(key, jsonObject);
                    }
                } catch (Exception exception) {
                    AppLog.logInfoFormatWithThrowable(this, "follow-me", exception, "saveSettings [key = %s]: Exception ", new Object[]{
                            key
                    });
                }
            }

            try {
                settings.put("id", "followme");
                settings.put("lastModified", System.currentTimeMillis());
                // fill in App info
                JSONObject appInfo = new JSONObject();
                appInfo.put("platform", "Android");
                appInfo.put("version", AppSettings.getVersionName(context));
                settings.put("app_info", appInfo);
                FollowMeEndpoint endpoint = (FollowMeEndpoint) host;
                GemsClient client = null;
                try {
                    client = endpoint.createGemsClient();
                    // Only a successful PUT reaches onUploadSucceeded. Failures go to the catch
                    // blocks below.
                    client.sendRequest(settings, GemsClient.HttpMethod.PUT);
                    onUploadSucceeded(listener);
                } catch (NoAuthTokenException exception) {
                    if (retries > 0) {
                        AppLog.logVerboseMessage(this, "follow-me", "saveSettings: No GD Auth Token, retrying...");
                        try {
                            Thread.sleep(30000L);
                            // The retry runs the whole method again, so it collects handler
                            // sections afresh and gives lastModified a new time.
                            uploadSettings(retries - 1, listener);
                        } catch (InterruptedException exception2) {
                            onUploadFailed(listener);
                        }
                        // Returning stops the outer call from reporting a second outcome after the
                        // retry has reported its own.
                        return;
                    }
                    AppLog.logInfoMessage(this, "follow-me", "saveSettings: No GD Auth Token, giving up.");
                    onUploadFailed(listener);
                } catch (GcsException exception) {
                    // try POST if there is no settings file on server
                    AppLog.logInfoTagged("follow-me", "saveSettings: Exception ", exception);

                    Throwable cause = exception.getCause();
                    if (cause instanceof HttpResponseException) {
                        int statusCode = ((HttpResponseException) cause).getStatusCode();
                        AppLog.logInfoMessage(this, "follow-me", "saveSettings: HTTP status code: " + statusCode);
                        // Only a 404 gets the second try through sendJson. Any other status, or a
                        // cause that is not an HTTP response error, falls through to
                        // onUploadFailed.
                        if (statusCode == 404) {
                            try {
                                client.sendJson(settings);
                                onUploadSucceeded(listener);
                            } catch (GcsException e) {
                                AppLog.logInfoTagged("follow-me", "saveSettings (POST): Exception ", e);
                                onUploadFailed(listener);
                            }
                            return;
                        }
                    }

                    onUploadFailed(listener);
                }
            } catch (JSONException exception) {
                AppLog.logInfoTagged("follow-me", "saveSettings: Exception ", exception);
                onUploadFailed(listener);
            }
        }
    }

    /**
     * Fetches without passing data to handlers, and only when nothing was fetched before, so later
     * syncs reuse the stored document. Both steps allow three token retries and run under one
     * lock, so concurrent syncs run one after another.
     */
    public final void syncSettings(final FollowMeListener listener) {
        synchronized (this) {
            if (settings == null) {
                requestSettings(false, 3);
            }
            uploadSettings(3, listener);
        }
    }

    /**
     * Empty type. Listeners given to the upload methods must also be MigrationCallback instances.
     */
    public interface FollowMeListener {

    }

}
