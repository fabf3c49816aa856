/*
 * Click listener that settings items register on their preferences.
 */
package app.settings.about.prefs;

import androidx.preference.Preference;

public interface SettingsHost extends Preference.OnPreferenceClickListener {
}
