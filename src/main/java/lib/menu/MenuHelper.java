package lib.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.solmetro.utils.Application;

/**
 * Selection menus of the secure web view offer no item that hands the selected text to another
 * app; and whether the user has accepted the EULA, kept in the plain preferences file "EulaPrefs"
 * so that it is known before the container unlocks.
 */
public final class MenuHelper {

    public static final String PREFS_NAME = "EulaPrefs";

    public static final String EULA_ACCEPTED_KEY = "eulaAccepted";

    private MenuHelper() {
    }

    public static void prepareMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            prepareItem(menu.getItem(i));
        }
    }

    /**
     * Hides an item that starts another app.
     */
    public static void prepareItem(MenuItem item) {
        if (item.getIntent() != null) {
            item.setVisible(false);
        }
    }

    public static boolean isEulaAccepted() {
        return Application.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(EULA_ACCEPTED_KEY, false);
    }

    public static void setEulaAccepted(boolean accepted) {
        Application.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(EULA_ACCEPTED_KEY, accepted).apply();
    }
}
