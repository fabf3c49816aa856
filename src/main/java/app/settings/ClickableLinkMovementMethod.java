/*
 * Takes over link clicks from LinkMovementMethod when the finger is lifted: the touch point is
 * mapped to a character offset, and a URLSpan found there is opened through UrlOpener, with a
 * toast if no app can open it. Touches that miss a link, and every event other than ACTION_UP,
 * fall through to LinkMovementMethod.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AppUtils;

import com.garrobex.ui.about.ViewEULAActivity;
import com.solmetro.utils.R;

import java.util.Objects;
import android.net.Uri;
import app.gcs.transfer.UrlOpener;

/**
 * An extension of @see LinkMovementMethod which opens a clicked link through the listener activity.
 *
 */

public class ClickableLinkMovementMethod extends LinkMovementMethod {
    public UrlClickListener listener;

    /**
     * Marker interface for the activity that opens clicked links.
     */
    public interface UrlClickListener {
    }

    /**
     * Constructor @see ClickableLinkMovementMethod
     * @param listener A listener to receive callbacks when links are clicked
     */
    public ClickableLinkMovementMethod(UrlClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by removing padding and adding scroll;
            // for example, a release at x=120 with 16 px left padding and scrollX 0 gives x=104,
            // which getOffsetForHorizontal turns into a character offset on the line found from y.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
            if (link.length != 0) {
                // Only the first span at the offset is used; the listener must be a
                // ViewEULAActivity because it is cast to one for the toast, and with a null
                // listener the link is still consumed but nothing opens.
                URLSpan span = link[0];
                if (listener != null) {
                    // Open the clicked link
                    String targetUrl = span.getURL();
                    ViewEULAActivity activity = (ViewEULAActivity) listener;
                    Objects.requireNonNull(activity);
                    try {
                        new UrlOpener().openUrl(Uri.parse(targetUrl));
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(activity, R.string.open_url_failed_message, Toast.LENGTH_SHORT);
                    }
                }

                result = true;
            }
        }

        // A handled link returns true without calling super, so LinkMovementMethod does not also
        // act on the same click.
        return result ? true : super.onTouchEvent(textView, buffer, event);
    }
}
