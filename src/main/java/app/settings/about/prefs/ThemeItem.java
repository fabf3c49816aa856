/*
 * Theme choice settings item that is always enabled. It only supplies its title, key and icon
 * resources and keeps the base class's preference creation and add/remove behaviour.
 */
package app.settings.about.prefs;

import androidx.preference.PreferenceCategory;

import com.solmetro.utils.R;

public class ThemeItem extends SettingsItem {
    public ThemeItem(final SettingsHost host, PreferenceCategory category) {
        super(host, category);
    }

    @Override
    public int getTitleRes() {
        return R.string.change_theme;
    }

    @Override
    public int getKeyRes() {
        return R.string.tasksnotesui_choose_style;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_palette_style;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
