/*
 * Base for one settings entry: subclasses supply title, key and icon resources and an isEnabled
 * test, and the constructor resolves them once through the host, which must be a Fragment.
 * createPreference turns these into a selectable, non-persistent preference. addPreference creates
 * and adds a preference to the category when given null, or only wires an existing one; in both
 * cases the host becomes its click listener. removePreference reverses that wiring.
 */
package app.settings.about.prefs;

import com.google.common.base.Preconditions;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.AboutPreferencesFragment;

public abstract class SettingsItem {
    public final SettingsHost host;
    public final PreferenceCategory category;
    public final String title;
    public final String key;
    public final Drawable icon;

    public SettingsItem(final SettingsHost host, PreferenceCategory category) {
        Preconditions.checkArgument(host != null);

        this.host = host;
        this.category = category;
        // The subclass resource getters are called from this constructor, before subclass fields
        // are initialised, so overrides must not depend on those fields.
        this.title = ((Fragment)host).getString(getTitleRes());
        this.key = ((Fragment)host).getString(getKeyRes());
        this.icon = ((Fragment)host).requireContext().getDrawable(getIconRes());
    }

    public Preference createPreference() {
        // The host must be an AboutPreferencesFragment; any other host throws here.
        AboutPreferencesFragment f = (AboutPreferencesFragment)host;
        Preference p = new Preference(f.requireContext());

        p.setTitle(title);
        p.setKey(key);
        p.setIcon(icon);
        p.setSelectable(true);
        // Not persistent, so the preference never writes a value under its key.
        p.setPersistent(false);

        return p;
    }

    public abstract int getTitleRes();
    public abstract int getKeyRes();
    public abstract int getIconRes();
    public abstract boolean isEnabled();

    /**
     * addPreference will add a newly created preference to preferenceCategory when none is given
     * and makes the host its click listener.
     */
    public void addPreference(Preference newPreference) {
        Preference preference = newPreference == null ? createPreference() : newPreference;

        if (newPreference == null) {
            category.addPreference(preference);
        }

        preference.setOnPreferenceClickListener(host);
    }

    /**
     * removePreference will clear the click listener and remove the preference from preferenceCategory
     */
    public void removePreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(null);
            category.removePreference(preference);
        }
    }
}
