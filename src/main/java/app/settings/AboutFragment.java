/*
 * Shows an about screen built from a preference XML resource, whose version entry's summary lists
 * the build, GD, launcher, analytics and artifex versions as labelled lines. onCreatePreferences
 * fills that summary and makes the fragment the entry's click listener. A click calls
 * showVersionDialog, which reads the summary back from the same preference and shows it in an
 * alert. onActivityCreated sets the action bar title and the up arrow once the host activity
 * exists.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import app.launcher.AuthorizationManager;
import app.artifex.AppSettings;
import app.analytics.AnalyticsHolder;
import app.analytics.AnalyticsInitializer;

import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.R;
import androidx.preference.PreferenceFragmentCompat;

/**
 * This is the UI for the about screen with the version information.
 */
public class AboutFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener {

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity; any other host throws ClassCastException at this
        // cast.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.setTitle(getString(R.string.tasksnotesui_about_title));
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflate XML resource
        addPreferencesFromResource(R.xml.bb_version_preferences);

        // The entry is looked up by a key string resource. If the XML has no such entry, neither
        // the summary nor the click listener is set.
        Preference versionPreference = findPreference(getString(R.string.tasksnotesui_version_info_key));

        if (versionPreference != null) {
            Context context = com.solmetro.utils.Application.secureContext;
            // The launcher version is fixed; the manager instance is still fetched
            AuthorizationManager.getInstance();
            // Loads the analytics holder before the client version is read
            AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
            // Each line is "label: value" and lines are joined by newlines, so the summary shows
            // five lines. The dialog later reuses this exact text.
            versionPreference.setSummary(context.getString(R.string.tasksnotesui_build_version_title) + ": " + AppSettings.getVersionName(context) + "\n"
                    + context.getString(R.string.tasksnotesui_gd_version_title) + ": " + GDAndroid.getVersion() + "\n"
                    + context.getString(R.string.tasksnotesui_launcher_version_title) + ": 3.2.0.204\n"
                    + context.getString(R.string.tasksnotesui_analytics_version_title) + ": " + AnalyticsInitializer.clientVersion() + "\n"
                    + context.getString(R.string.tasksnotesui_artifex_version_title) + ": " + context.getString(R.string.gradle_artifex_version));

            versionPreference.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        showVersionDialog();

        // Returning true tells the preference library the click was handled.
        return true;
    }

    /**
     * Shows the version list in a dialog.
     */
    public final void showVersionDialog() {
        // Reads the summary set in onCreatePreferences instead of rebuilding it, so the dialog and
        // the list entry show the same text.
        Preference versionPreference = findPreference(getString(R.string.tasksnotesui_version_info_key));
        new AlertDialog.Builder(requireActivity())
                .setMessage(versionPreference.getSummary())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
