/*
 * Infers soft keyboard visibility on each global layout pass by comparing the root view's height
 * with the window's visible frame, and pushes changes into both the KeyboardAwareTarget and the
 * MainDetailsActivity that owns the view.
 */
package app.settings.about;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

/**
 * The keyboard visibility listener
 *
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int KEYBOARD_HEIGHT_DPS = 148;

    public final KeyboardAwareTarget listener;
    public final View view;
    public final Rect visibleRect;

    public KeyboardVisibilityListener(KeyboardAwareTarget listener, View view) {
        this.listener = listener;
        this.view = view;
        this.visibleRect = new Rect();
    }

    @Override
    public void onGlobalLayout()
    {
        final DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // 148 dp becomes pixels for the current density, e.g. 296 px at density 2.0; the keyboard
        // counts as visible when the root height exceeds the visible frame height by at least that
        // amount.
        final int keyboardHeightThreshold =
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, KEYBOARD_HEIGHT_DPS, dm);
        view.getWindowVisibleDisplayFrame(visibleRect);
        final int rootViewHeight = view.getRootView().getHeight();
        final int viewVisibleHeight = visibleRect.bottom - visibleRect.top;
        boolean isVisible = rootViewHeight - viewVisibleHeight >= keyboardHeightThreshold;
        // Writes happen only when visibility changes, and the view's context must be a
        // MainDetailsActivity or the cast throws.
        if (isVisible != listener.keyboardVisible)
        {
            // The view is the details activity's content, so the activity's flag is kept too.
            listener.keyboardVisible = isVisible;
            ((MainDetailsActivity) view.getContext()).keyboardVisible = isVisible;
        }
    }
}
