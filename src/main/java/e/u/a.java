package e.u;

import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

/**
 * Keyboard, preference and account helpers shared by the screens (scrambled name kept). Holds the
 * members that its compiled callers use.
 */
public final class a {

    private a() {
    }

    private static SharedPreferences kcdPrefs() {
        return GDAndroid.getInstance().getGDSharedPreferences("KCD_PREFS", 0);
    }

    /** A flag in the KCD preferences, such as "passwordChangeRequired". */
    public static void t(String key, boolean value) {
        kcdPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Remembers whether KCD is on. A change from on to off asks for the password again, which
     * SyncUtilities.requestSync reads as "passwordChangeRequired".
     */
    public static void s(boolean enabled) {
        if (kcdPrefs().getBoolean("kcdEnabled", false) && !enabled) {
            t("passwordChangeRequired", true);
        }
        t("kcdEnabled", enabled);
    }
}
