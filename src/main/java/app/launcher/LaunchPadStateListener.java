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
    public void onModeChanged(final LaunchMode to, final boolean empty) {
        activity.updateFavoritesEmptyState(empty);
        // The favorites row hides when it is empty, except while the activity's mode is
        // MOVE_OUTSIDE. In SEARCH mode it always hides.
        final boolean shouldShowFavorites = !(empty && activity.mode != LaunchMode.MOVE_OUTSIDE);
        activity.setFavoritesVisible(shouldShowFavorites && activity.mode != LaunchMode.SEARCH);
        activity.updateGridLayout();
    }
}
