/*
 * Reads and writes one flag in a private shared-preferences file, recording whether initial
 * account setup has finished.
 */
package app.account.setup;

import android.content.SharedPreferences;

import com.solmetro.utils.Application;

public class SetupPreferences {

    public static SetupPreferences instance;

    public static SetupPreferences getInstance() {
        if (instance == null) {
            instance = new SetupPreferences();
        }
        return instance;
    }

    public boolean isInitialSetupComplete() {
        // Mode 0 is private mode; a missing flag reads as false, so a fresh install counts as not
        // set up.
        SharedPreferences settings = Application.secureContext.getSharedPreferences("ACCOUNT_PREFS", 0);
        return settings.getBoolean("PREFS_INITIAL_SETUP_COMPLETE", false);
    }

    public void setInitialSetupComplete(boolean initialSetupComplete) {
        SharedPreferences settings = Application.secureContext.getSharedPreferences("ACCOUNT_PREFS", 0);
        // apply() saves to disk in the background, while later reads in the same process already
        // see the new value.
        settings.edit().putBoolean("PREFS_INITIAL_SETUP_COMPLETE", initialSetupComplete).apply();
    }
}
