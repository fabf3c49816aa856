/*
 * Registers a follow-me settings source that converts the stored integer image resize setting to a
 * string action in JSON and back. getSettings reads the integer and writes the matching action
 * under "image_resize". applySettings reads that key and stores the matching number. Registration
 * runs in the static block, so it happens only once this class is loaded.
 */
package app.imageresize;

import app.artifex.AppSettings;
import app.followme.FollowMeManager;
import app.followme.FollowMeSettingsSource;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follow-me handler for the image resize setting
 */
public class ImageResizeSettings {

    public static final String logTag = ImageResizeSettings.class.getSimpleName();

    private static class ImageResizeSettingsSource implements FollowMeSettingsSource {

        @Override
        public JSONObject getSettings() {
            JSONObject jsonObject = new JSONObject();
            try {
                String data;
                // Only 1, 2 and 3 have named actions; any other value, such as 0 or 7, is reported
                // as "action_prompt".
                switch (AppSettings.getIntSetting("image_resize_setting")) {
                    case 1:
                        data = "action_small";
                        break;
                    case 2:
                        data = "action_medium";
                        break;
                    case 3:
                        data = "action_original";
                        break;
                    default:
                        data = "action_prompt";
                        break;
                }
                jsonObject.put("image_resize", data);
            } catch (JSONException e) {
                AppLog.logInfoTagged(logTag, "getData: Exception ", e);
            }
            return jsonObject;
        }

        @Override
        public void applySettings(JSONObject payload, JSONObject response) {
            try {
                int setting;
                // A missing key makes getString throw; the exception is logged and the setting is
                // left unchanged. An unknown string maps to 0, which getSettings reports back as
                // "action_prompt".
                switch (payload.getString("image_resize")) {
                    case "action_small":
                        setting = 1;
                        break;
                    case "action_medium":
                        setting = 2;
                        break;
                    case "action_original":
                        setting = 3;
                        break;
                    default:
                        setting = 0;
                        break;
                }
                // The number is stored as its decimal string, so "action_medium" is saved as "2".
                AppSettings.setStringSetting("image_resize_setting", String.valueOf(setting));
            } catch (JSONException e) {
                AppLog.logInfoTagged(logTag, "setData: Exception ", e);
            }
        }
    }

    static {
        FollowMeManager followMeManager = ServiceLocator.get(FollowMeManager.class);
        // The source is registered under the key "image_resize_settings".
        followMeManager.handlers.put("image_resize_settings", new ImageResizeSettingsSource());
    }
}
