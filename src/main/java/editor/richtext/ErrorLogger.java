/*
 * Error consumer for the html-change watch: logs each Throwable at info level with tag
 * "RichTextEditor", attributed to the view.
 */
package editor.richtext;

import io.reactivex.functions.Consumer;
import com.garrobex.librichtexteditor.RichTextView;

import app.gcs2.AppLog;

public final class ErrorLogger implements Consumer {
    public final RichTextView textView;

    public ErrorLogger(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        // getClass() throws NullPointerException if the view is null, before anything is logged.
        textView.getClass();
        AppLog.logInfoWithThrowable(textView, "RichTextEditor", "Error while watching for html changes", th);
    }
}
