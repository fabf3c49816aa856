package e.u;

import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

/**
 * The KCD preferences: whether KCD is on, and the flags that a change sets.
 */
public final class KcdPreferences {

    private KcdPreferences() {
    }

    private static SharedPreferences kcdPrefs() {
        return GDAndroid.getInstance().getGDSharedPreferences("KCD_PREFS", 0);
    }

    /** A flag in the KCD preferences, such as "passwordChangeRequired". */
    public static void putFlag(String key, boolean value) {
        kcdPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Remembers whether KCD is on. A change from on to off asks for the password again, which
     * SyncUtilities.requestSync reads as "passwordChangeRequired".
     */
    public static void setKcdEnabled(boolean enabled) {
        if (kcdPrefs().getBoolean("kcdEnabled", false) && !enabled) {
            putFlag("passwordChangeRequired", true);
        }
        putFlag("kcdEnabled", enabled);
    }
}
