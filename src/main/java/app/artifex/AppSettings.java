/*
 * Reads and writes app settings in the default shared preferences of Application.secureContext,
 * using the static defaults map as the per-key fallback when a key is unset or unparsable. Integer
 * and long settings are stored as strings, so getIntSetting and getLongSetting read through
 * getStringSetting and parse the result. setDefaultValues applies the XML-declared defaults in
 * defaultXmlResources once, guarded by the PreferenceManager flag.
 */
package app.artifex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.preference.PreferenceManager;

import app.sound.RingtoneCatalog;
import app.gcs2.AppLog;

import com.solmetro.utils.R;

import java.util.HashMap;

/**
 * Reads and writes application settings kept in the default shared preferences,
 * falling back to per-key default values.
 */
public class AppSettings {
    public static final String TAG = "q";

    /**
     * Fallback values keyed by preference key; each getter uses a value only when its runtime type
     * matches, so a Boolean default is ignored by the string and number getters.
     */
    public static final HashMap<String, Object> defaults = new HashMap<String, Object>();

    static {
        defaults.put("sync_settings_persistent_sync", false);
        defaults.put("sync_settings_timeout", "900000");
        defaults.put("all_off_switch_preference", true);
        defaults.put("vibrate_switch_preference", false);
        defaults.put("alerts_ringtone_preferences", RingtoneCatalog.getDefaultRingtoneUri());
        defaults.put("pulse_light_switch_preference", false);
        // Numeric settings are stored as strings, for example "2", so that getIntSetting can parse
        // both the stored value and this default.
        defaults.put("swipe_left_setting", String.valueOf(2));
        defaults.put("swipe_right_setting", String.valueOf(1));
        defaults.put("image_resize_setting", String.valueOf(0));
    }

    /**
     * XML preference resources whose declared defaults setDefaultValues applies, in this array
     * order.
     */
    public static final int[] defaultXmlResources = new int[] {
            R.xml.sound_notification_settings,
            R.xml.sync_settings
    };

    /**
     * Returns the versionName of this app's own package, or "" if the package manager cannot find
     * it.
     */
    public static String getVersionName(Context c) {
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logInfoWithThrowable(Application.class, TAG, "Can't find my own package", e);
            return "";
        }
    }

    /** Returns the given boolean setting. */
    public static boolean getBooleanSetting(String key) {
        final Object defaultVal = defaults.get(key);
        // A key with no Boolean default, whether it is missing or of another type, falls back to
        // false.
        final boolean defaultBoolean = defaultVal instanceof Boolean ? (boolean) defaultVal : false;
        return PreferenceManager.getDefaultSharedPreferences(com.solmetro.utils.Application.secureContext).getBoolean(key, defaultBoolean);
    }

    /** Returns the given string setting. */
    public static String getStringSetting(String key) {
        final Object defaultVal = defaults.get(key);
        // With no String default, the fallback is null, so the method returns null for an unset
        // key.
        final String defaultString = defaultVal instanceof String ? (String) defaultVal : null;
        return PreferenceManager.getDefaultSharedPreferences(com.solmetro.utils.Application.secureContext).getString(key, defaultString);
    }

    /** Returns the given int setting. */
    public static int getIntSetting(String key) {
        // A null or non-numeric stored string makes Integer.parseInt throw NumberFormatException,
        // which sends control to the default-based fallback below.
        final String strInt =  getStringSetting(key);
        final int intInt;
        try {
            intInt = Integer.parseInt(strInt);
        } catch (final NumberFormatException ex) {
            AppLog.logVerboseTagged(TAG, "failed to parse int: " + key, ex);
            final Object defaultVal = defaults.get(key);
            final int defaultInt;

            // Falls back to parsing the String default. For example, stored "abc" under
            // "sync_settings_timeout" fails, then "900000" parses to 900000. A default that is
            // absent, not a String, or itself unparsable yields 0.
            if (defaultVal instanceof String) {
                try {
                    defaultInt = Integer.parseInt((String) defaultVal);
                } catch (NumberFormatException ex1) {
                    AppLog.logInfoTagged(TAG, "failed to parse int: " + key, ex1);
                    return 0;
                }

                return defaultInt;
            } else {
                return 0;
            }
        }

        return intInt;
    }

    /** Returns the given long setting  */
    public static long getLongSetting(String key) {
        // Same flow as getIntSetting but with Long.parseLong, so timeout values such as "900000"
        // are read as a long.
        final String strLong =  getStringSetting(key);
        final long longLong;
        try {
            longLong = Long.parseLong(strLong);
        } catch (final NumberFormatException ex) {
            AppLog.logVerboseTagged(TAG, "failed to parse long: " + key, ex);
            final Object defaultVal = defaults.get(key);
            final long defaultLong;

            // Returns the parsed String default if there is one; otherwise, or if that default
            // does not parse, returns 0.
            if (defaultVal instanceof String) {
                try {
                    defaultLong = Long.parseLong((String) defaultVal);
                } catch (NumberFormatException ex1) {
                    AppLog.logInfoTagged(TAG, "failed to parse long: " + key, ex1);
                    return 0;
                }

                return defaultLong;
            } else {
                return 0;
            }
        }

        return longLong;
    }

    /** Sets the given string setting.  */
    public static void setStringSetting(String key, String value) {
        // apply() writes asynchronously, so a change made here becomes visible to the getters at
        // once but may reach disk later.
        PreferenceManager.getDefaultSharedPreferences(com.solmetro.utils.Application.secureContext).edit().putString(key, value).apply();
    }

    /** Sets the given boolean setting. */
    public static void setBooleanSetting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(com.solmetro.utils.Application.secureContext).edit().putBoolean(key, value).apply();
    }

    /**
     * Applies the default values declared in the preference xml resources,
     * unless default values have already been set once.
     */
    public static void setDefaultValues() {
        // Each xml resource is applied in array order, only if default values were not yet set.
        final Context context = com.solmetro.utils.Application.secureContext;
        // Reads the flag that PreferenceManager.setDefaultValues records in its own private
        // preferences file, so the loop runs only until that flag has been written.
        final boolean alreadySet = context.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES,
                Context.MODE_PRIVATE).getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false);
        if (alreadySet) {
            return;
        }
        for (int xml : defaultXmlResources) {
            // Passing readAgain as true makes each resource be read even if another resource
            // already set the flag during this loop.
            PreferenceManager.setDefaultValues(context, xml, true);
        }
    }
}
