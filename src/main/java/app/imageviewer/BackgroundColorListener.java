/*
 * Paints the viewer's root layout with each color an animator produces.
 */
package app.imageviewer;

import android.animation.ValueAnimator;

import com.garrobex.viewer.ImageViewerActivity;

public final class BackgroundColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ImageViewerActivity activity;

    public BackgroundColorListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a boxed Integer color, or the cast fails.
        activity.rootLayout.setBackgroundColor((Integer) animation.getAnimatedValue());
    }
}
