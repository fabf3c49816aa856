package app.settings.about.prefs;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.AboutPreferencesFragment;

import com.solmetro.utils.R;

public abstract class CategorizedSettingsItem extends SettingsItem {
    /**
     * These shadow the base fields with the same values; removePreference below uses these copies.
     */
    public SettingsHost host;
    public PreferenceCategory category;
    public Preference dividerPreference;

    public CategorizedSettingsItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
        this.host = host;
        this.category = category;
    }

    /**
     * addPreference will add the preference like the base item does and,
     * once, a divider below it in preferenceCategory.
     */
    @Override
    public void addPreference(Preference newPreference) {
        Preference preference = newPreference == null ? createPreference() : newPreference;

        if (newPreference == null) {
            com.solmetro.utils.R(preference);
        }

        preference.i = host;

        // Create a non selectable divider preference
        if (dividerPreference == null) {
            Preference divider = new Preference(((AboutPreferencesFragment)host).Y.h.d);
            divider.I = R.layout.utils_preference_divider;
            if (divider.t) {
                divider.t = false;
                divider.s();
            }

            dividerPreference = divider;
            com.solmetro.utils.R(divider);
        }

    }

    /**
     * removePreference will remove the preference and the divider from preferenceCategory,
     * then preferenceCategory from its parent
     */
    @Override
    public void removePreference(Preference preference) {
        if (preference != null) {
            preference.i = null;
            category.W(preference);
        }

        if (dividerPreference != null) {
            category.W(dividerPreference);
            dividerPreference = null;
        }

        // Removing also drops the category itself, so any other rows in it go as well.
        if (category.M != null) {
            category.M.W(category);
        }
    }
}
