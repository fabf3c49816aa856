/*
 * Notification sound settings item, enabled only for the TASKS app type. As a
 * CategorizedSettingsItem, it adds a non-selectable divider to its category the first time a
 * preference is added. Removing it drops both the divider and the category.
 */
package app.settings.about.prefs;

import androidx.preference.PreferenceCategory;

import app.gcs2.AppConstants;

import com.solmetro.utils.R;

public class NotificationSoundItem extends CategorizedSettingsItem {
    public NotificationSoundItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
    }

    @Override
    public int getTitleRes() {
        return R.string.tasksnotesui_notification_sound_settings_description_oreo;
    }

    @Override
    public int getKeyRes() {
        return R.string.tasksnotesui_notification_sound_settings_key;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_settings_notifications;
    }

    @Override
    public boolean isEnabled() {
        return AppConstants.appType.equals(AppConstants.AppType.TASKS);
    }
}
