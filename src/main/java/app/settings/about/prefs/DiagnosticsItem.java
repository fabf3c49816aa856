/*
 * Diagnostics settings item that supplies its title, key and icon resources to SettingsItem. It is
 * enabled according to the "allowDiagnostics" boolean policy, with true passed as the fallback
 * value.
 */
package app.settings.about.prefs;

import androidx.preference.PreferenceCategory;

import app.gcs.policy.PolicyReader;

import com.solmetro.utils.R;

public class DiagnosticsItem extends SettingsItem {
    public DiagnosticsItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
    }

    @Override
    public int getTitleRes() {
        return R.string.run_diagnostics_title;
    }

    @Override
    public int getKeyRes() {
        return R.string.run_diagnostics_key;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_settings_run_diagnostics;
    }

    @Override
    public boolean isEnabled() {
        return PolicyReader.getBooleanPolicy("allowDiagnostics", true);
    }
}
