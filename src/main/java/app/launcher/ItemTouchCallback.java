/*
 * When an item drop is reported, starts a manual drag through the given ItemTouchHelper, which
 * from then on moves the holder.
 */
package app.launcher;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.launchpad.dragdrop.ItemDropListener;

import com.solmetro.launcher.LaunchPadActivity;

/**
 * Hands a dropped item's view holder to the touch helper.
 */
public class ItemTouchCallback implements ItemDropListener {
    public final ItemTouchHelper adapter;
    public ItemTouchCallback(LaunchPadActivity listener, ItemTouchHelper adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemDropped(RecyclerView.ViewHolder holder) {
        // startDrag expects the holder to belong to the RecyclerView that the helper is attached
        // to.
        adapter.startDrag(holder);
    }
}
