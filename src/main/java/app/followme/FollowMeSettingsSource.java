/*
 * Contract for one settings section: supplies JSON for upload and applies restored JSON.
 */
package app.followme;

import org.json.JSONObject;

public interface FollowMeSettingsSource {
    JSONObject getSettings();

    void applySettings(JSONObject settings, JSONObject appInfo);

    default void onRestored() {}
}
