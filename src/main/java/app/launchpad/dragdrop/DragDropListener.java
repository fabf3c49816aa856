/*
 * Handles a drop by moving the dragged LaunchItem from its source list's AppsAdapter to the
 * destination's, and sets its section to FAVORITES or SECTIONS. The destination comes from the
 * drop view's id: the apps list or its empty label, a favorites id, or else the RecyclerView
 * holding the item view it was dropped on. host and callbacks are cast to LaunchPadActivity to
 * refresh empty states and clear the dragging flag.
 */
package app.launchpad.dragdrop;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import app.launchpad.filter.ListSection;
import app.launchpad.model.LaunchItem;
import app.launchpad.ui.AppsAdapter;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;

import java.util.Arrays;
import java.util.List;

/**
 * Moves a dropped item between the sections and favorites lists. Subclasses must be
 * LaunchPadActivity.GridAdapter, because onDrag casts this.
 */
public abstract class DragDropListener implements View.OnDragListener {
    public DragHost host;
    public DragCallbacks callbacks;

    public DragDropListener(DragHost host, DragCallbacks callbacks) {
        this.host = host;
        this.callbacks = callbacks;
    }

    /**
     * Returns true for every event, so the view keeps getting this drag's events; only ACTION_DROP
     * acts.
     */
    @Override
    public boolean onDrag(View dropAreaView, DragEvent event) {
        int action = event.getAction();
        if (action == DragEvent.ACTION_DROP) {
            // The local state is the dragged item view; its tag holds its position in the source
            // adapter.
            View droppedView = (View) event.getLocalState();
            int dropId = dropAreaView.getId();
            RecyclerView dstRecyclerView;
            boolean droppingToFavorites;
            if (Arrays.asList(R.id.tvSectionsEmpty, R.id.appsRecyclerView).contains(dropId)) {
                dstRecyclerView = ((LaunchPadActivity.GridAdapter) this).activity.appsRecycler;
                droppingToFavorites = false;
            } else if (getFavoriteIds().contains(dropId)) {
                dstRecyclerView = ((LaunchPadActivity.GridAdapter) this).activity.favoritesRecycler;
                droppingToFavorites = true;
            } else {
                // Dropped on an item view: its parent list is the destination.
                dstRecyclerView = (RecyclerView) dropAreaView.getParent();
                droppingToFavorites = getFavoriteIds().contains(dstRecyclerView.getId());
            }
            if (droppedView != null) {
                ViewParent owner = droppedView.getParent();
                if (owner instanceof RecyclerView) {
                    // Start handling the drop.
                    RecyclerView srcRecyclerView = (RecyclerView) owner;
                    // Dropping back into the source list changes nothing.
                    if (dstRecyclerView == srcRecyclerView) {
                        return true;
                    }
                    AppsAdapter srcAdapter = (AppsAdapter) srcRecyclerView.getAdapter();
                    AppsAdapter dstAdapter = (AppsAdapter) dstRecyclerView.getAdapter();
                    List<LaunchItem> dstItems = dstAdapter.items;
                    LaunchPadActivity.GridAdapter section = (LaunchPadActivity.GridAdapter) this;
                    // A full favorites list rejects the drop: with a maximum of 8 and 8 items
                    // already there, nothing moves.
                    if (dstRecyclerView == section.activity.favoritesRecycler && dstItems.size() >= getMaxFavorites()) {
                        return true;
                    }
                    // Unboxing to int makes remove below use the position, not search for an equal
                    // object.
                    int index = (Integer) droppedView.getTag();
                    LaunchItem srcItem = srcAdapter.items.get(index);
                    srcItem.section = droppingToFavorites ? ListSection.FAVORITES : ListSection.SECTIONS;
                    List<LaunchItem> srcItems = srcAdapter.items;
                    srcItems.remove(index);
                    srcAdapter.updateItems(srcItems);
                    // The item goes to the end of the destination list, not to the drop position.
                    dstItems.add(srcItem);
                    dstAdapter.updateItems(dstItems);

                    // The source may now be empty and the destination holds at least one item, so
                    // each list's empty state is set to match.
                    if (srcRecyclerView == section.activity.favoritesRecycler && srcAdapter.items.isEmpty()) {
                        ((LaunchPadActivity) host).updateFavoritesEmptyState(true);
                    }
                    if (srcRecyclerView == section.activity.appsRecycler && srcAdapter.items.isEmpty()) {
                        ((LaunchPadActivity) host).updateAppsEmptyState(true);
                    }
                    if (dstRecyclerView == section.activity.favoritesRecycler) {
                        ((LaunchPadActivity) host).updateFavoritesEmptyState(false);
                    }
                    if (dstRecyclerView == section.activity.appsRecycler) {
                        ((LaunchPadActivity) host).updateAppsEmptyState(false);
                    }
                    LaunchPadActivity launchPad = (LaunchPadActivity) callbacks;
                    launchPad.setDragging(false);

                }
            }
        }

        return true;
    }

    public abstract int getMaxFavorites();

    /**
     * View ids treated as favorites, whether dropped on directly or as the parent list of an item
     * dropped on.
     */
    public abstract List<Integer> getFavoriteIds();
}
