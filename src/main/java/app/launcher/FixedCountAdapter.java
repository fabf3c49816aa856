/*
 * Grid adapter whose favorites limit is the count fixed at construction.
 */
package app.launcher;

import app.launchpad.dragdrop.DragCallbacks;
import app.launchpad.dragdrop.DragHost;

import com.solmetro.launcher.LaunchPadActivity;

public class FixedCountAdapter extends LaunchPadActivity.GridAdapter {
    public final int itemCount;

    public FixedCountAdapter(LaunchPadActivity activity, DragHost host, DragCallbacks callbacks, int itemCount) {
        // GridAdapter is an inner class, so the activity supplies its enclosing instance.
        activity.super(host, callbacks);
        this.itemCount = itemCount;
    }

    @Override
    public int getMaxFavorites() {
        return itemCount;
    }
}
