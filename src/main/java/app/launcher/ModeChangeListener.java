package app.launcher;

import app.launchpad.LaunchMode;
import app.launchpad.ui.AppsAdapter;

import com.solmetro.launcher.LaunchPadActivity;

/**
 * Forwards mode changes to the {@link LaunchPadActivity}.
 */
public class ModeChangeListener implements AppsAdapter.ModeListener {
    public final LaunchPadActivity activity;

    public ModeChangeListener(LaunchPadActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the empty flag of the apps list reaches the activity; the mode argument is not passed on.
     */
    @Override
    public void onModeChanged(LaunchMode mode, boolean empty) {
        activity.updateAppsEmptyState(empty);
    }
}
