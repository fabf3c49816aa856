/*
 * A drag layout that offers action codes 2 and 3 to the stored listener when normal dispatch does
 * not handle an event.
 */
package b.c.c.layout;

import android.content.Context;
import android.view.DragEvent;

public final class DragLayout extends BaseDragLayout {

    public DragLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent dragEvent) {
        return super.dispatchDragEvent(dragEvent) || dispatchDragType(dragEvent, 2) || dispatchDragType(dragEvent, 3);
    }
}
