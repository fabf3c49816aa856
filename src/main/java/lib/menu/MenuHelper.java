package lib.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.solmetro.utils.Application;

/**
 * Selection menus of the secure web view offer no item that hands the selected text to another
 * app; and EULA acceptance, read before authorization, so kept in the plain preferences of the
 * application.
 */
public final class MenuHelper {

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

    private static SharedPreferences prefs() {
        return Application.secureContext.getApplicationContext().getSharedPreferences("EULA_PREFS", Context.MODE_PRIVATE);
    }

    public static boolean isEulaAccepted() {
        return prefs().getBoolean("eulaAccepted", false);
    }

    public static void setEulaAccepted(boolean accepted) {
        prefs().edit().putBoolean("eulaAccepted", accepted).apply();
    }
}
