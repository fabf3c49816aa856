package app.theme.picker;

import android.content.Context;

import app.cleanup.Clearable;

import com.solmetro.utils.Application;

/**
 * On a data reset, forgets the theme choice and goes back to the default theme.
 */
public class ThemeDefaultResetter implements Clearable {

    @Override
    public void clear() {
        Application.secureContext.getApplicationContext()
                .getSharedPreferences(ThemeManager.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        ThemeManager.getDefaultTheme().applyTheme();
    }
}
