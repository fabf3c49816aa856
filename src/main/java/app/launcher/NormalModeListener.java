package app.launcher;

import android.view.View;

import app.launchpad.LaunchMode;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;

/**
 * Returns the {@link LaunchPadActivity} to the normal {@link LaunchMode}.
 */
public class NormalModeListener implements View.OnClickListener {
    public final LaunchPadActivity activity;

    public NormalModeListener(LaunchPadActivity listener) {
        super();
        this.activity = listener;
    }

    /**
     * Favorites stay visible only when there are favorite items, and tablets leave the quick
     * actions as they are. The order is saved last.
     */
    @Override
    public void onClick(View view) {
        LaunchPadActivity.setMode(activity, LaunchMode.NORMAL);
        activity.applyMode(LaunchMode.NORMAL);
        activity.setFavoritesVisible(!activity.favoritesAdapter.items.isEmpty());
        // phones show the quick actions again
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.quickActionsContainer.setVisibility(View.VISIBLE);
        }
        // Leaving an edit mode keeps the order locally and sends it to the server.
        activity.saveOrdering(true);
    }
}
