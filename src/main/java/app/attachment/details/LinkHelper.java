/*
 * Tracks a pending request to show the soft keyboard for one activity and applies it when that
 * activity resumes. The flag is saved in the instance-state Bundle, so it survives recreation.
 * LinkOpener sets the flag just before it launches a link, so the keyboard comes back when the
 * user returns. The nested movement method turns touches on clickable spans into link clicks and
 * selections.
 */
package app.attachment.details;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LinkHelper implements Application.ActivityLifecycleCallbacks {
    public final AppCompatActivity activity;
    public final Handler handler = new Handler();
    public boolean showKeyboardOnStart = false;

    /**
     * A non-null bundle restores the flag that onActivitySaveInstanceState wrote under the same
     * key; with a null bundle the flag stays false.
     */
    public LinkHelper(AppCompatActivity activity, Bundle bundle) {
        this.activity = activity;
        if (bundle != null) {
            this.showKeyboardOnStart = bundle.getBoolean("LinkHelper.SHOW_KEYBOARD_ON_START_KEY");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The identity check ignores other activities that share the application's callbacks.
        // Clearing the flag makes the request apply to a single resume.
        if (activity == this.activity && this.showKeyboardOnStart) {
            activity.getWindow().setSoftInputMode(5);
            this.showKeyboardOnStart = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            activity.getWindow().setSoftInputMode(1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // The value is written under the key the constructor reads, so a LinkHelper built from the
        // restored Bundle keeps a pending keyboard request.
        outState.putBoolean("LinkHelper.SHOW_KEYBOARD_ON_START_KEY", this.showKeyboardOnStart);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static class LinkClickMovementMethod extends ArrowKeyMovementMethod {
        public static LinkClickMovementMethod instance;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == 1 || action == 0) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch to text-layout coordinates by subtracting the padding and
                // adding the scroll. For example, x 120 with left padding 16 and scrollX 40 gives
                // 144.
                int x2 = x - widget.getTotalPaddingLeft();
                int y2 = y - widget.getTotalPaddingTop();
                int x3 = x2 + widget.getScrollX();
                int y3 = y2 + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y3);
                int off = layout.getOffsetForHorizontal(line, x3);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // With no span at that offset, the touch falls back to ordinary arrow-key
                // handling. With several spans, only the first is used.
                if (links.length == 0) {
                    return super.onTouchEvent(widget, buffer, event);
                }
                // ACTION_UP (1) fires the click; ACTION_DOWN (0) selects the span's text. Either
                // way the event is reported as consumed.
                if (action == 1) {
                    links[0].onClick(widget);
                } else if (action == 0) {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
