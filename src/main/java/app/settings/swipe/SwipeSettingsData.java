/*
 * Registers a FollowMe settings source under the key "swipe_settings" that exports and imports the
 * left and right swipe actions. Each action is stored in AppSettings as an integer id and travels
 * in JSON as a name inside a one-element array. actionNameFromId and actionIdFromName convert
 * between the two forms.
 */
package app.settings.swipe;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.artifex.AppSettings;
import app.followme.FollowMeManager;
import app.followme.FollowMeSettingsSource;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the FollowMe handler of the swipe settings and maps swipe actions to and from their names.
 */
public class SwipeSettingsData {

    /**
     * The tag is the simple name of SwipeSettingsFragment, not of this class.
     */
    public static final String TAG = SwipeSettingsFragment.class.getSimpleName();

    static {
        // Runs once, when this class is first initialized, so the handler is registered only after
        // some member of this class is first used.
        FollowMeSettingsSource source = new FollowMeSettingsSource() {
            /**
             * Get Json of swipe settings. The settings are only included when both of them
             * differ from their defaults.
             *
             * @return Json of swipe settings
             */
            @Override
            public JSONObject getSettings() {
                String left = actionNameFromId(getLeftAction());
                String right = actionNameFromId(getRightAction());

                JSONObject data = new JSONObject();
                HashMap<String, Object> defaults = AppSettings.defaults;
                // If only one side differs, for example left changed and right still at its
                // default, the returned object is empty and neither action is exported.
                if (!left.equals(defaults.get("swipe_left_setting")) && !right.equals(defaults.get("swipe_right_setting"))) {
                    try {
                        JSONArray array = new JSONArray();
                        array.put(left);
                        data.put("swipe_left", array);

                        array = new JSONArray();
                        array.put(right);
                        data.put("swipe_right", array);
                    } catch (JSONException e) {
                        // On a failure after swipe_left was put, the returned object can hold the
                        // left action alone.
                        AppLog.logInfoTagged(TAG, "getData: Exception ", e);
                    }
                }
                return data;
            }

            @Override
            public void applySettings(JSONObject settings, JSONObject otherSettings) {
                try {
                    // A missing key leaves that setting unchanged; only the first element of each
                    // array is read, and otherSettings is not used.
                    if (settings.has("swipe_left")) {
                        String left = (String) settings.getJSONArray("swipe_left").get(0);
                        // The id is saved in string form, for example action_delete becomes "1",
                        // and an unknown name becomes "0".
                        AppSettings.setStringSetting("swipe_left_setting", String.valueOf(actionIdFromName(left)));
                    }
                    if (settings.has("swipe_right")) {
                        String right = (String) settings.getJSONArray("swipe_right").get(0);
                        AppSettings.setStringSetting("swipe_right_setting", String.valueOf(actionIdFromName(right)));
                    }
                } catch (JSONException e) {
                    AppLog.logInfoTagged(TAG, "setData: Exception ", e);
                }
            }
        };

        ServiceLocator.get(FollowMeManager.class).handlers.put("swipe_settings", source);
    }

    public static int getLeftAction() {
        return AppSettings.getIntSetting("swipe_left_setting");
    }

    public static int getRightAction() {
        return AppSettings.getIntSetting("swipe_right_setting");
    }

    /**
     * Ids 1 to 5 have names and every other id maps to action_none, which actionIdFromName turns
     * into 0, so ids 0 to 5 survive a round trip.
     */
    public static String actionNameFromId(int actionId) {
        switch (actionId) {
            case 5:
                return "action_mark_complete";
            case 1:
                return "action_delete";
            case 2:
                return "action_set_due_date";
            case 3:
                return "action_priority";
            case 4:
                return "action_set_start_date";
            default:
                return "action_none";
        }
    }

    public static int actionIdFromName(String name) {
        switch (name) {
            case "action_mark_complete":
                return 5;
            case "action_delete":
                return 1;
            case "action_set_due_date":
                return 2;
            case "action_priority":
                return 3;
            case "action_set_start_date":
                return 4;
            default:
                return 0;
        }
    }
}
