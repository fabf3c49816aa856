/*
 * Tracks the night mode an activity was created with and recreates it when the global default mode
 * no longer matches. applyNightMode records the starting mode: the theme's setting on a fresh
 * start, or the current default on recreation. onNightModeChanged updates the record when the
 * change is reported. recreateIfChanged compares the record with AppCompatDelegate's default and
 * recreates the activity on a mismatch.
 */
package app.lifecycle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.notes.list.AppHelpers;
import app.theme.picker.ThemeManager;
import app.gcs2.AppLog;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;

/**
 * Tracks the night mode an activity was created with and recreates the activity
 * when the mode changed without the callback being called.
 */
public final class NightModeController implements NightModeCallback {
    /**
     * Held weakly so the controller does not keep a destroyed activity alive; every use checks for
     * null.
     */
    public final WeakReference<AppCompatActivity> activityRef;
    public int currentMode;

    public NightModeController(AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        // -100 until a mode has been recorded
        this.currentMode = -100;
    }

    @Override
    public void applyNightMode(Bundle savedInstanceState) {
        int nightMode;

        // A null bundle means a fresh start, so the mode comes from the theme; a recreated
        // activity already runs under the global default.
        if (savedInstanceState == null) {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                nightMode = new ThemeManager().getTheme(activity).getNightMode();
                AppLog.logErrorWithTag(this, "NightMode", "Night mode settings set to " + AppHelpers.describeUiMode(nightMode));
            } else {
                // If the activity was collected, the sentinel is stored, so a later
                // recreateIfChanged compares against it.
                nightMode = -100;
            }
        } else {
            nightMode = AppCompatDelegate.getDefaultNightMode();
            AppLog.logErrorWithTag(this, "NightMode", "Recreated activity's mode set to " + AppHelpers.describeUiMode(nightMode));
        }

        currentMode = nightMode;
    }

    @Override
    public void recreateIfChanged() {
        // For example, if -100 was recorded and the default is now 2, the modes differ and the
        // activity is recreated if it still exists.
        if (AppCompatDelegate.getDefaultNightMode() != currentMode) {
            AppLog.logVerboseMessage(this, "NightMode", "Night mode has changed, callback weren't called, recreating...");

            AppCompatActivity activity = activityRef.get();

            if (activity != null) {
                activity.recreate();
            }
        }
    }

    /**
     * Called when the night mode has changed.
     *
     * @param nightMode new night mode
     */
    @Override
    public void onNightModeChanged(int nightMode) {
        AppLog.logErrorWithTag(this, "NightMode", "Night mode has changed to " + AppHelpers.describeUiMode(nightMode) + "");

        currentMode = nightMode;
    }
}
