/*
 * Keeps the rich text editor's cursor visible inside its enclosing ScrollView. The constructor
 * finds the nearest ScrollView ancestor, hooks a keyboard visibility listener on the given view
 * and registers EditorCallbacks on the editor. As a result, both keyboard changes and selection
 * changes call scrollToCursor. That method scales the cursor bounds by the display density, adds
 * the editor's offset inside the scroll view, and scrolls only when the cursor lies outside the
 * visible band.
 */
package editor.richtext;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import app.ui.keyboard.KeyboardVisibilityListener;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.State;

public class CursorScroller {
    public RichTextView editor;
    public float density;
    public ScrollView scrollView;

    public CursorScroller(DisplayMetrics displayMetrics, View view, RichTextView richTextView) {
        editor = richTextView;
        density = displayMetrics.density;
        // ViewTreeObserver throws when a listener is added to a dead observer, so the hook is
        // added only while the observer is alive.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(view) {
                @Override
                public void onVisibilityChanged() {
                    scrollToCursor();
                }
            });
        }
        ViewParent parent = editor.getParent();
        // When the editor has no parent, scrollView stays null and scrollToCursor returns at once;
        // when it has one, a missing ScrollView is an error.
        if (parent != null) {
            // The walk stops at the root view, so only ancestors below the root are checked.
            for (; parent != null && parent != editor.getRootView(); parent = parent.getParent()) {
                if (parent instanceof ScrollView) {
                    scrollView = (ScrollView) parent;
                    break;
                }
            }
            if (scrollView == null) {
                throw new IllegalStateException("No Scrollview found *sad face*");
            }
        }
        richTextView.addObserver(new EditorCallbacks());
    }

    public void scrollToCursor() {
        if (scrollView == null) {
            return;
        }
        Integer cursorYTop = editor.getCursorYTop();
        Integer cursorYBottom = editor.getCursorYBottom();
        // Skips scrolling when either bound is unknown, when the top is negative, or when the
        // cursor has no height (the bottom is not below the top).
        if (cursorYTop == null || cursorYTop < 0 || cursorYBottom == null || cursorYBottom <= cursorYTop) {
            return;
        }
        int[] coordinates2D = new int[2];
        int scrollViewScroll = scrollView.getScrollY();
        // Scaled values round up; for example, a top of 10 at density 2.625 gives 26.25, which is
        // stored as 27.
        int top = (int) Math.ceil(cursorYTop * density);
        int bottom = (int) Math.ceil(cursorYBottom * density);
        int height = scrollView.getHeight();
        View thisView = editor;
        ScrollView anotherScrollView = scrollView;
        float x = 0;
        float y = 0;
        ViewParent parent;
        // Sum the editor's offsets up to the scroll view.
        do {
            parent = thisView.getParent();
            x += thisView.getX();
            y += thisView.getY();
            if (!(parent instanceof View)) {
                break;
            }
            thisView = (View) parent;
            // The loop stops before adding the scroll view's own position, so y is the editor's
            // offset within the scroll view's content.
            if (thisView == anotherScrollView) {
                break;
            }
        } while (true);
        coordinates2D[0] = (int)x;
        coordinates2D[1] = (int)y;
        int offsetTop = coordinates2D[1] + top;
        int offsetBottom = offsetTop + (bottom - top);
        // If the cursor is above the visible band, scroll so its top meets the top edge; for
        // example, with a scroll of 500 and an offsetTop of 420, the view scrolls to 420.
        if (offsetTop < scrollViewScroll) {
            scrollView.smoothScrollTo(0, offsetTop);
        } else if (offsetBottom > (scrollViewScroll + height)) {
            // If the cursor is below the band, scroll so its bottom meets the bottom edge; for
            // example, a height of 800 and an offsetBottom of 1400 give a target of 600. Otherwise
            // the view does not scroll.
            scrollView.smoothScrollTo(0, offsetBottom - height);
        }
    }

    /**
     * Editor observer that acts only on selection changes, re-scrolling to the cursor; its other
     * callbacks do nothing.
     */
    public class EditorCallbacks implements EditorListener {
        public EditorCallbacks() {
        }

        @Override
        public void onText(String text) {
        }

        @Override
        public void onSelectionChanged() {
            scrollToCursor();
        }

        @Override
        public void onStateChanged(State state) {
        }

        @Override
        public void onFocus(boolean hasFocus) {
        }

        @Override
        public void onBlur(boolean hasFocus) {
        }
    }
}
