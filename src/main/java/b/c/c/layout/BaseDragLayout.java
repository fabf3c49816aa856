/*
 * A RelativeLayout that keeps its own reference to the drag listener, so subclasses can call it
 * directly for chosen drag actions.
 */
package b.c.c.layout;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseDragLayout extends RelativeLayout {

    public View.OnDragListener dragListener;

    public BaseDragLayout(Context context) {
        super(context);
    }

    @Override
    public void setOnDragListener(View.OnDragListener onDragListener) {
        super.setOnDragListener(onDragListener);
        this.dragListener = onDragListener;
    }

    public boolean dispatchDragType(DragEvent dragEvent, int action) {
        if (dragEvent.getAction() != action) {
            return false;
        }
        View.OnDragListener dragEventListener = this.dragListener;
        // Returns true only when the event has the given action and a stored listener reports it
        // handled; the listener receives a null view.
        if (dragEventListener == null || !dragEventListener.onDrag(null, dragEvent)) {
            return false;
        }
        return true;
    }
}
