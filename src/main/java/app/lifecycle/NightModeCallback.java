package app.lifecycle;

import android.os.Bundle;

/**
 * NightModeController implements this. recreateIfChanged compares against the mode recorded by
 * applyNightMode or onNightModeChanged.
 */
public interface NightModeCallback {
    /**
     * Records the night mode for the activity being created.
     *
     * @param savedInstanceState Bundle
     */
    void applyNightMode(Bundle savedInstanceState);

    /**
     * Recreate an activity if night mode has changed.
     */
    void recreateIfChanged();

    /**
     * Called when the night mode has changed.
     *
     * @param nightMode new night mode
     */
    void onNightModeChanged(int nightMode);
}
