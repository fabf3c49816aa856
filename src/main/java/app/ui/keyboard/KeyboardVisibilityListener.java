package app.ui.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** This is used to get if keyboard visible on screen
 * with observing for root view visibly rectangle
 **/
public abstract class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    public final Rect visibleRect;
    /**
     * Holds the last reported state and starts false, so a keyboard already open at the first
     * layout still triggers a callback.
     */
    public boolean keyboardOpen;

    public KeyboardVisibilityListener(View rootView) {
        this.rootView = rootView;
        this.visibleRect = new Rect();
    }

    public abstract void onVisibilityChanged();

    @Override
    public void onGlobalLayout() {
        View root = this.rootView;
        Rect rect = this.visibleRect;
        root.getWindowVisibleDisplayFrame(rect);
        // For example, a 2000 px root with a 1400 px visible frame hides 600 px, which is above
        // the 300 px threshold.
        View rootView = root.getRootView();
        // The keyboard counts as open when it hides more than 15% of the root view's height
        boolean open =
                rootView.getHeight() - rect.height() > (double)(rootView.getHeight()) * 0.15D;
        // The callback fires only on a change, not on every layout pass.
        if (open != this.keyboardOpen) {
            this.keyboardOpen = open;
            this.onVisibilityChanged();
        }

    }

}
