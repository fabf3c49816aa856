/*
 * Callback that receives the RecyclerView holder of a dropped item.
 */
package app.launchpad.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemDropListener {
    void onItemDropped(RecyclerView.ViewHolder viewHolder);
}
