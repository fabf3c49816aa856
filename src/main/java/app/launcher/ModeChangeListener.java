package app.launcher;

import app.launchpad.LaunchMode;
import app.launchpad.ui.ModeListener;

import com.solmetro.launcher.LaunchPadActivity;

/**
 * Forwards mode changes to the {@link LaunchPadActivity}.
 */
public class ModeChangeListener implements ModeListener {
    public final LaunchPadActivity activity;

    public ModeChangeListener(LaunchPadActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the active flag reaches the activity; the mode argument is not passed on.
     */
    @Override
    public void onModeChanged(LaunchMode mode, boolean active) {
        activity.onModeStateChanged(active);
    }
}
