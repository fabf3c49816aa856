package lib.menu;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.utils.Application;

/**
 * EULA acceptance, read before authorization, so kept in the plain preferences of the application.
 */
public final class MenuHelper {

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
