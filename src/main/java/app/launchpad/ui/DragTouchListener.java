/*
 * Touch handler shared by an app cell's icon and title that acts on a press according to the
 * adapter's mode: while reordering it hands the holder to the drop listener, and while moving
 * outside it starts a system drag of the cell.
 */
package app.launchpad.ui;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

public class DragTouchListener implements View.OnTouchListener {
    public final AppsAdapter adapter;
    public final AppsAdapter.AppViewHolder holder;

    public DragTouchListener(AppsAdapter adapter, AppsAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Other modes and other touch actions return false, which leaves the view's normal
            // click and long-click handling in place.
            switch (adapter.mode) {
                case REORDERING: {
                    if (adapter.actionListener != null) {
                        adapter.actionListener.onItemDropped(holder);
                    }
                    return true;
                }
                case MOVE_OUTSIDE: {
                    View draggableItem = holder.itemLayout;
                    // The drag carries an empty plain-text clip, uses the cell as both shadow and
                    // local state, and passes no flags.
                    draggableItem.startDragAndDrop(
                        ClipData.newPlainText("", ""),
                        new View.DragShadowBuilder(draggableItem),
                        draggableItem,
                        0
                    );
                    return true;
                }
            }
        }
        return false;
    }
}
