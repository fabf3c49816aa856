/*
 * Swipe actions settings item, enabled only for the TASKS app type. Its createPreference sets the
 * icon again by resource id, on top of the drawable the base class already applied.
 */
package app.settings.about.prefs;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.gcs2.AppConstants;

import com.solmetro.utils.R;

public class SwipeActionsItem extends SettingsItem {
    public SwipeActionsItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
    }

    @Override
    public int getTitleRes() {
        return R.string.tasksnotesui_swipe_title;
    }

    @Override
    public int getKeyRes() {
        return R.string.tasksnotesui_swipe_key;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_settings_swipe_actions;
    }

    @Override
    public boolean isEnabled() {
        // The app type is read on every call, so the same item is hidden for other app types.
        return AppConstants.appType.equals(AppConstants.AppType.TASKS);
    }

    @Override
    public Preference createPreference() {
        Preference p = super.createPreference();

        p.setIcon(R.drawable.ic_settings_swipe_actions);

        return p;
    }
}
