package app.launchpad.touch;

import android.view.View;

import androidx.recyclerview.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.launchpad.dragdrop.DragCallbacks;
import app.launchpad.ui.AppsAdapter;

import com.solmetro.launcher.LaunchPadActivity;


/**
 * Clears drag visuals when a drag ends and tells the activity that dragging stopped.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    public final AppsAdapter adapter;
    public final DragCallbacks activity;

    public DragCallback(AppsAdapter adapter, DragCallbacks activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items move in every direction of the grid; nothing is swiped away.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    /**
     * Drags start from the adapter's drop listener (ItemTouchHelper.startDrag), not on long press.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * The adapter's data observer moves the item within its list.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        // During a data change a holder has no position (-1); that move is not made.
        if (fromPosition < 0 || toPosition < 0) {
            return false;
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View view = viewHolder.itemView;
        // Restores the elevation saved under this tag, then clears the tag so a later drag does
        // not reuse it.
        final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) {
            view.setElevation((Float) tag);
        }
        view.setTag(R.id.item_touch_helper_previous_elevation, null);
        // Resets the drag offset so the item settles back into its slot.
        view.setTranslationX(0f);
        view.setTranslationY(0f);

        // The callbacks object must be a LaunchPadActivity, or this cast throws.
        LaunchPadActivity launchPad = (LaunchPadActivity) activity;
        launchPad.setDragging(false);
    }
}
