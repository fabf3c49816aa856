package app.settings.swipe;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.gcs2.ServiceLocator;
import app.followme.FollowMeManager;

import com.solmetro.utils.R;

import e.q.f_2;

/**
 * A custom {@link f_2} class to manage swipe settings page for the application.
 * It's mainly responsible for storing updated settings and asking for them to be synced
 * at the right time.
 */
public final class SwipeSettingsFragment extends f_2 implements Preference.c {

    /** Has the swipe settings changed? */
    public boolean settingsChanged = false;

    /**
     * Runs when the page is built; both swipe lists report their changes back to this fragment.
     */
    @Override
    public void R0(Bundle savedInstanceState, String rootKey) {
        Q0(R.xml.swipe_settings);

        ((ListPreference) e("swipe_left_setting")).h = this;
        ((ListPreference) e("swipe_right_setting")).h = this;
    }

    @Override
    public void P(Bundle savedInstanceState) {
        G = true;
        AppCompatActivity activity = (AppCompatActivity) o();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.x(H(R.string.tasksnotesui_swipe_title));
        actionBar.o(true);
    }

    @Override
    public boolean a(Preference p, Object newValue) {
        // Any change to either swipe list marks the page as changed; the new value is not compared
        // with the old one, so picking the same entry again still counts.
        settingsChanged = true;
        return true;
    }

    @Override
    public void a0() {
        // At most one sync per visit to the page, and none if nothing was changed.
        if (settingsChanged) {
            ServiceLocator.get(FollowMeManager.class).syncSettingsAsync(null);
        }
        G = true;
    }
}
