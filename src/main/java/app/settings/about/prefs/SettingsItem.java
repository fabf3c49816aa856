package app.settings.about.prefs;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.settings.AboutPreferencesFragment;

/**
 * One settings row. The constructor resolves title, key and icon once through the abstract
 * getters, so overrides must not rely on subclass fields.
 */
public abstract class SettingsItem {
    public final SettingsHost host;
    public final PreferenceCategory category;
    public final String title;
    public final String key;
    public final Drawable icon;

    public SettingsItem(final SettingsHost host, PreferenceCategory category) {
        b.d.a.a.b.n.b_2.g(host != null);

        this.host = host;
        this.category = category;
        this.title = ((Fragment)host).H(getTitleRes());
        this.key = ((Fragment)host).H(getKeyRes());
        this.icon = ((AboutPreferencesFragment)host).Y.h.d.getDrawable(getIconRes());
    }

    public Preference createPreference() {
        AboutPreferencesFragment f = (AboutPreferencesFragment)host;
        Preference p = new Preference(f.Y.h.d);

        p.N(title);
        p.o = key;
        if (p.u && !p.q()) {
            if (TextUtils.isEmpty(p.o)) {
                throw new IllegalStateException("Preference does not have a key assigned.");
            }
            p.u = true;
        }

        if (p.n_3 != icon) {
            p.n_3 = icon;
            p.m = 0;
            p.s();
        }

        if (!p.t) {
            p.t = true;
            p.s();
        }

        p.v = false;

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
        // Only a newly created row goes through the add call; a row passed in just gets the host
        // as its click listener.
        Preference preference = newPreference == null ? createPreference() : newPreference;

        if (newPreference == null) {
            com.solmetro.utils.R(preference);
        }

        preference.i = host;
    }

    /**
     * removePreference will clear the click listener and remove the preference from preferenceCategory
     */
    public void removePreference(Preference preference) {
        // Null is ignored; otherwise the click listener is cleared before the row leaves the
        // category.
        if (preference != null) {
            preference.i = null;
            category.W(preference);
        }
    }
}
