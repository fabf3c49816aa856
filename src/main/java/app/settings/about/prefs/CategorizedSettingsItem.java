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
            category.addPreference(preference);
        }

        preference.setOnPreferenceClickListener(host);

        // Create a non selectable divider preference
        if (dividerPreference == null) {
            Preference divider = new Preference(((AboutPreferencesFragment)host).requireContext());
            divider.setLayoutResource(R.layout.utils_preference_divider);
            divider.setSelectable(false);

            dividerPreference = divider;
            category.addPreference(divider);
        }

    }

    /**
     * removePreference will remove the preference and the divider from preferenceCategory,
     * then preferenceCategory from its parent
     */
    @Override
    public void removePreference(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(null);
            category.removePreference(preference);
        }

        if (dividerPreference != null) {
            category.removePreference(dividerPreference);
            dividerPreference = null;
        }

        // Removing also drops the category itself, so any other rows in it go as well.
        if (category.getParent() != null) {
            category.getParent().removePreference(category);
        }
    }
}
