/*
 * Grid adapter whose favorites limit follows the repository it was given: getMaxFavorites reads
 * the current item count on each call, so the limit changes as the list changes.
 */
package app.launcher;

import app.personalization.AppRepository;
import app.launchpad.dragdrop.DragCallbacks;
import app.launchpad.dragdrop.DragHost;

import com.solmetro.launcher.LaunchPadActivity;

public class ReorderAdapter extends LaunchPadActivity.GridAdapter {
    public final AppRepository items;

    public ReorderAdapter(LaunchPadActivity activity, DragHost host, DragCallbacks callbacks, AppRepository layout) {
        activity.super(host, callbacks);
        items = layout;
    }

    @Override
    public int getMaxFavorites() {
        return items.items.size();
    }
}
