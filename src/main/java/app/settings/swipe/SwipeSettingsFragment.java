package app.settings.swipe;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.gcs2.ServiceLocator;
import app.followme.FollowMeManager;

import com.solmetro.utils.R;
import androidx.preference.PreferenceFragmentCompat;

/**
 * A custom {@link PreferenceFragmentCompat} class to manage swipe settings page for the application.
 * It's mainly responsible for storing updated settings and asking for them to be synced
 * at the right time.
 */
public final class SwipeSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    /** Has the swipe settings changed? */
    public boolean settingsChanged = false;

    /**
     * Runs when the page is built; both swipe lists report their changes back to this fragment.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.swipe_settings);

        ((ListPreference) findPreference("swipe_left_setting")).setOnPreferenceChangeListener(this);
        ((ListPreference) findPreference("swipe_right_setting")).setOnPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getString(R.string.tasksnotesui_swipe_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
        // Any change to either swipe list marks the page as changed; the new value is not compared
        // with the old one, so picking the same entry again still counts.
        settingsChanged = true;
        return true;
    }

    @Override
    public void onDestroy() {
        // At most one sync per visit to the page, and none if nothing was changed.
        if (settingsChanged) {
            ServiceLocator.get(FollowMeManager.class).syncSettingsAsync(null);
        }
        super.onDestroy();
    }
}
