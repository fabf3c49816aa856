/*
 * Frame layout that hides drags carrying the launcher's own MIME type from its children while
 * passing every other drag through.
 */
package app.launcher;

import android.content.Context;
import android.view.DragEvent;
import android.widget.FrameLayout;

public class DragBlockingLayout extends FrameLayout {

    public DragBlockingLayout(LaunchpadButtonManager launchpadButtonManager, Context context) {
        super(context);
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        boolean isInternalDrag = event.getClipDescription() != null
                && event.getClipDescription()
                .hasMimeType("com.solmetro.launcher/launcher-data");

        // Internal drags return false without being dispatched, which declines them for this whole
        // subtree.
        return !isInternalDrag && super.dispatchDragEvent(event);
    }
}
