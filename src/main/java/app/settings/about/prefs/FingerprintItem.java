/*
 * Fingerprint settings item, enabled only when GDAndroid reports support for fingerprint
 * authentication. Its createPreference builds the base preference, which already has the icon
 * loaded in the constructor, then sets the same drawable again by resource id.
 */
package app.settings.about.prefs;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.R;

public class FingerprintItem extends SettingsItem {
    public FingerprintItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
    }

    @Override
    public int getKeyRes() {
        return R.string.tasksnotesui_fingerprint_settings_key;
    }

    @Override
    public int getTitleRes() {
        return R.string.tasksnotesui_fingerprint_title;
    }

    @Override
    public boolean isEnabled() {
        // Queried on every isEnabled call rather than cached, so the result follows the current
        // device support.
        return GDAndroid.getInstance().supportsFingerprintAuthentication();
    }

    @Override
    public Preference createPreference() {
        Preference p = super.createPreference();

        p.setIcon(R.drawable.ic_settings_fingerprint);

        return p;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_settings_fingerprint;
    }
}
