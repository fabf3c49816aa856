/*
 * Runs a link's intent only when the caret of the focused EditText sits strictly inside a URLSpan;
 * otherwise nothing happens. Before starting the activity it sets the host's showKeyboardOnStart,
 * so LinkHelper reopens the keyboard on return.
 */
package app.attachment.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Editable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import app.analytics.AppUtils;

import com.garrobex.tasksnotes.ui.R;

public class LinkOpener implements Runnable {
    public final LinkHelper host;
    public final Intent intent;

    public LinkOpener(LinkHelper host, Intent intent) {
        this.host = host;
        this.intent = intent;
    }

    @Override
    public void run() {
        View currentFocus = this.host.activity.getCurrentFocus();
        boolean isWithin = false;
        if (currentFocus instanceof EditText) {
            EditText editText = (EditText) currentFocus;
            Editable text = editText.getText();
            int selectionEnd = editText.getSelectionEnd();
            URLSpan[] urlSpans = text.getSpans(0, selectionEnd, URLSpan.class);
            int length = urlSpans.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                URLSpan it = urlSpans[i];
                // The strict bounds exclude the edges. For a span covering 10 to 20, a caret at 10
                // or 20 does not count, but 15 does.
                if (selectionEnd > text.getSpanStart(it) && selectionEnd < text.getSpanEnd(it)) {
                    isWithin = true;
                    break;
                }
                i++;
            }
        }
        if (isWithin) {
            this.host.showKeyboardOnStart = true;
            try {
                this.host.activity.startActivity(this.intent);
            } catch (ActivityNotFoundException e) {
                // When no installed activity handles the intent, the exception is caught and a
                // toast is shown instead.
                AppUtils.showToast(this.host.activity, R.string.tasksnotesui_no_viewer_available, 1);
            }
        }
    }
}
