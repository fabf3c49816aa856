/*
 * Restores the saved scroll position as a fraction of the content height. It acts only when the
 * view has a scroll controller and is not restoring focus.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;

import app.gcs2.AppLog;

public final class ScrollRestoreRunnable implements Runnable {
    public final RichTextView.WebClient holder;

    public ScrollRestoreRunnable(RichTextView.WebClient client) {
        holder = client;
    }

    @Override
    public final void run() {
        RichTextView richTextView = holder.richTextView;
        CursorScroller cursorScroller = richTextView.scrollController;
        if (cursorScroller != null && !richTextView.restoreFocus) {
            float f = richTextView.restoreScrollPercent;
            // -1 marks that no percentage was saved. The target y is the child height times the
            // fraction, rounded: a height of 2000 and 0.25 give 500.
            if (f != -1.0f) {
                try {
                    AppLog.logWarning(cursorScroller, "setScrollPercentage " + f);
                    int round = Math.round(((float) cursorScroller.scrollView.getChildAt(0).getHeight()) * f);
                    cursorScroller.scrollView.smoothScrollTo(0, round);
                } catch (Exception e) {
                    AppLog.logInfo(cursorScroller, "Error during scroll restore " + e.getMessage());
                }
            }
        }
    }
}
