package app.launcher;

import app.launchpad.LaunchMode;
import app.launchpad.ui.AppsAdapter;
import com.solmetro.launcher.LaunchPadActivity;

public class LaunchPadStateListener implements AppsAdapter.ModeListener {
    public final LaunchPadActivity activity;

    public LaunchPadStateListener(LaunchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModeChanged(final LaunchMode to, final boolean on) {
        activity.setModeActive(on);
        // A search button hides when a mode turns on, except while the activity's mode is
        // MOVE_OUTSIDE. In SEARCH mode it always hides.
        final boolean shouldShowSearchButton = !(on && activity.mode != LaunchMode.MOVE_OUTSIDE);
        activity.setSearchButtonVisible(shouldShowSearchButton && activity.mode != LaunchMode.SEARCH);
        activity.refreshViews();
    }
}
