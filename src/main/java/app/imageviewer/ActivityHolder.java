/*
 * Holds the image viewer activity so it can be passed as an ItemMarker.
 */
package app.imageviewer;

import com.garrobex.viewer.ImageViewerActivity;

public final class ActivityHolder implements ItemMarker {
    public final ImageViewerActivity activity;

    public ActivityHolder(ImageViewerActivity activity) {
        this.activity = activity;
    }
}
