/*
 * Reacts to each reported item drop by asking the ItemTouchHelper to begin dragging that view
 * holder, so the helper takes over the movement.
 */
package app.launcher;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.launchpad.dragdrop.ItemDropListener;

import com.solmetro.launcher.LaunchPadActivity;

/**
 * Hands a dropped item's view holder to the touch helper.
 */
public class ItemTouchHandler implements ItemDropListener {
    public final ItemTouchHelper adapter;

    public ItemTouchHandler(LaunchPadActivity activity, ItemTouchHelper adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemDropped(RecyclerView.ViewHolder holder) {
        // The helper must already be attached to the RecyclerView that owns this holder.
        adapter.startDrag(holder);
    }
}
