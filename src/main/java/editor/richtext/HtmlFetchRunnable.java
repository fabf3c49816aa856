/*
 * Runnable that runs a PopActionQueueAction on the view, with a new PendingActionsCallback for
 * that view receiving the result.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;

public final class HtmlFetchRunnable implements Runnable {

    public final RichTextView textView;

    public HtmlFetchRunnable(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void run() {
        RichTextView richTextView = textView;
        richTextView.javascriptExecutor.execute(new PopActionQueueAction(new PendingActionsCallback(richTextView)));
    }
}
