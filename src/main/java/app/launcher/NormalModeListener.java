package app.launcher;

import android.view.View;

import app.launchpad.LaunchMode;
import app.core.launcher.util.TextPatterns;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;

import java.util.regex.Pattern;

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
     * Favorites stay visible only when there are favorite items, and tablets leave the index bar
     * as it is. Views refresh before the edit button and the mode callback.
     */
    @Override
    public void onClick(View view) {
        LaunchPadActivity.applyMode(activity, LaunchMode.NORMAL);
        activity.setFavoritesVisible(!activity.favorites.items.isEmpty());
        Pattern pattern = TextPatterns.PATTERN;
        // phones show the index bar again
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.indexBar.setVisibility(View.VISIBLE);
        }
        activity.updateViewsForMode(activity.mode);
        activity.setEditButtonVisible(true);
        activity.onModeApplied(LaunchMode.NORMAL);
    }
}
