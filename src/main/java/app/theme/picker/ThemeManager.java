/*
 * Stores the picked ThemeMode by its enum name in the "ThemePrefs" preferences and applies it as
 * AppCompatDelegate's default night mode. getTheme reads the name back. onThemeSelected, acting as
 * the picker dialog's listener, writes the name and applies the mode.
 */
package app.theme.picker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.solmetro.utils.R;

/**
 * The user's light/dark choice, kept in the plain preferences file "ThemePrefs" so that it is
 * known before the container unlocks.
 */
public class ThemeManager implements ThemePickerDialog.Listener {

    public static final String DIALOG_TAG = "theme_picker_dialog";

    public static final String PREFS_NAME = "ThemePrefs";

    public static final String THEME_KEY = "theme";

    /**
     * Each mode pairs an AppCompatDelegate night mode with the string resource for its label.
     * ThemeDialogListener maps a list row to values()[which], so reordering the constants changes
     * which mode a row picks.
     */
    public enum ThemeMode {
        LIGHT(AppCompatDelegate.MODE_NIGHT_NO, R.string.theme_light),
        DARK(AppCompatDelegate.MODE_NIGHT_YES, R.string.theme_dark),
        SYSTEM_DEFAULT(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, R.string.theme_system_default);

        public final int nightMode;
        public final int labelId;

        ThemeMode(int nightMode, int labelId) {
            this.nightMode = nightMode;
            this.labelId = labelId;
        }

        public int getNightMode() {
            return nightMode;
        }

        public String getLabel(Context context) {
            return context.getString(labelId);
        }

        public void applyTheme() {
            // Sets the night mode for the whole process, not for a single activity.
            AppCompatDelegate.setDefaultNightMode(nightMode);
        }
    }

    public static ThemeMode getDefaultTheme() {
        return ThemeMode.SYSTEM_DEFAULT;
    }

    public ThemeMode getTheme(Context context) {
        String name = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(THEME_KEY, null);
        for (ThemeMode mode : ThemeMode.values()) {
            // A missing key gives null, which matches no name, so it falls back the same way as an
            // unknown name: "DARK" gives DARK, and a name matching no constant gives
            // SYSTEM_DEFAULT.
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return getDefaultTheme();
    }

    /**
     * Stores the choice and applies it at once.
     */
    @Override
    public void onThemeSelected(ThemeMode themeMode, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(THEME_KEY, themeMode.name()).apply();
        themeMode.applyTheme();
    }
}
