/*
 * Exports and imports the alert sound settings as JSON: three boolean switches and the alert
 * ringtone. The ringtone travels as its display name in the current language, not as its Uri.
 * collectSettings maps a stored Uri to a name through RingtoneCatalog, and restoreSettings maps a
 * name back to a Uri, falling back to the default ringtone when no catalog entry matches.
 * getSettings and applySettings wrap these two and log the exceptions they catch instead of
 * passing them on.
 */
package app.sound;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.artifex.AppSettings;
import app.followme.FollowMeSettingsSource;
import app.gcs2.AppLog;

import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundSettingsSync implements FollowMeSettingsSource
{
    public static final String TAG = "d";

    @Override
    public JSONObject getSettings()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // If a JSONException occurs partway through, the keys already put remain, so the
            // returned object can be partial rather than empty.
            collectSettings(jsonObject);
        } catch (JSONException e)
        {
            AppLog.logInfoTagged(TAG, "getData: Exception ", e);
        }
        return jsonObject;
    }

    @Override
    public void applySettings(JSONObject settings, JSONObject additionalData)
    {
        try
        {
            // Any Exception from restoreSettings is logged and swallowed. Settings written before
            // the failure stay written, and later ones are skipped.
            restoreSettings(settings);
        } catch (Exception e)
        {
            AppLog.logInfoTagged(TAG, "setData: Exception ", e);
        }
    }

    public void collectSettings(JSONObject object) throws JSONException
    {
        boolean value1 = AppSettings.getBooleanSetting("all_off_switch_preference");
        boolean value2 = AppSettings.getBooleanSetting("pulse_light_switch_preference");
        boolean value3 = AppSettings.getBooleanSetting("vibrate_switch_preference");
        String value4 = AppSettings.getStringSetting("alerts_ringtone_preferences");
        object.put("all_off_switch_preference", value1);
        object.put("pulse_light_switch_preference", value2);
        object.put("vibrate_switch_preference", value3);
        String ringtoneName = value4;
        // An empty stored value is exported as it is. A null value is put as null, and
        // JSONObject.put with a null value removes the key rather than storing it.
        if (!TextUtils.isEmpty(value4))
        {
            // Store the ringtone's display name instead of its URI
            ringtoneName = null;
            Uri ringtoneUri = Uri.parse(value4);
            Context context = Application.secureContext;
            String ringtoneUriStr = ringtoneUri.toString();
            // The default Uri is checked first because the static block does not add it to
            // RINGTONE_URIS.
            if (ringtoneUriStr.equals(RingtoneCatalog.getDefaultRingtoneUri()))
            {
                ringtoneName = context.getString(R.string.tasksnotesui_tethys);
            } else
            {
                // A linear scan: the first matching index selects the resource id at the same
                // position in RESOURCE_IDS. For example, a stored value equal to the Blip entry's
                // Uri exports the blip string.
                for (int i = 0; i < RingtoneCatalog.RINGTONE_URIS.size(); ++i)
                {
                    String iterUri = RingtoneCatalog.RINGTONE_URIS.get(i);
                    if (iterUri.equals(ringtoneUriStr))
                    {
                        ringtoneName = context.getString((RingtoneCatalog.RESOURCE_IDS.get(i)));
                        break;
                    }
                }
            }
            // Any Uri not found in the catalog is exported as the default ringtone's name, so
            // importing it later restores the default ringtone.
            if (ringtoneName == null)
            {
                ringtoneName = RingtoneCatalog.getDefaultRingtoneName(Application.secureContext);
            }
        }
        object.put("alerts_ringtone_preferences", ringtoneName);
    }

    public void restoreSettings(JSONObject object)
    {
        // optBoolean uses the fallback when the key is missing or its value can't be read as a
        // boolean. The cast unboxes the stored default, so defaults must hold a Boolean for each
        // of these keys.
        boolean allOffSwitchPreference = object.optBoolean("all_off_switch_preference",
                (boolean) AppSettings.defaults.get("all_off_switch_preference"));
        boolean pulseLightSwitchPreference = object.optBoolean("pulse_light_switch_preference",
                (boolean) AppSettings.defaults.get("pulse_light_switch_preference"));
        boolean vibrateSwitchPreference = object.optBoolean("vibrate_switch_preference",
                (boolean) AppSettings.defaults.get("vibrate_switch_preference"));
        // optString returns the fallback only when the key is absent. A present value that is not
        // a string is turned into its string form.
        String alertsRingtonePreferences = object.optString("alerts_ringtone_preferences",
                (String)AppSettings.defaults.get("alerts_ringtone_preferences"));

        AppSettings.setBooleanSetting("all_off_switch_preference", allOffSwitchPreference);
        AppSettings.setBooleanSetting("pulse_light_switch_preference", pulseLightSwitchPreference);
        AppSettings.setBooleanSetting("vibrate_switch_preference", vibrateSwitchPreference);

        // Map the ringtone's display name back to its URI
        String uriStr = "";
        // A null or empty name, whether from the payload or from the default, is stored as an
        // empty Uri string.
        if (!TextUtils.isEmpty(alertsRingtonePreferences))
        {
            uriStr = null;
            Context context = Application.secureContext;
            if (!TextUtils.isEmpty(alertsRingtonePreferences))
            {
                // Names are compared with strings resolved in the current language, so importing
                // the default's name gives the Tethys.ogg Uri without a scan. A name exported
                // under another language finds no match.
                if (alertsRingtonePreferences.equals(context.getString(R.string.tasksnotesui_tethys)))
                {
                    uriStr = RingtoneCatalog.getDefaultRingtoneUri();
                } else
                {
                    int i = 0;
                    // Resolves each catalog string in turn until one equals the imported name;
                    // that index then picks the Uri from RINGTONE_URIS.
                    while (i < RingtoneCatalog.RESOURCE_IDS.size())
                    {
                        String ringtoneName = context.getString(RingtoneCatalog.RESOURCE_IDS.get(i));
                        if (ringtoneName.equals(alertsRingtonePreferences))
                        {
                            uriStr = RingtoneCatalog.RINGTONE_URIS.get(i);
                            break;
                        }
                        ++i;
                    }
                }
            }

            // A non-empty name that matches nothing falls back to the default Uri. The stored
            // value is therefore a catalog Uri, the default Uri, or the empty string.
            if (uriStr == null)
                uriStr = RingtoneCatalog.getDefaultRingtoneUri();
        }

        // The ringtone is written last, after the three switches.
        AppSettings.setStringSetting("alerts_ringtone_preferences", uriStr);
    }
}
