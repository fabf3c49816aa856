/*
 * Gives the view Android focus if it lacks it, then always runs FocusEditorAction so the editor
 * inside the page takes focus too.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;

public final class FocusEditorRunnable implements Runnable {
    public final RichTextView textView;

    public FocusEditorRunnable(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final void run() {
        RichTextView richTextView = textView;
        // requestFocus is skipped when focus is already held, avoiding a repeat focus change.
        if (!richTextView.hasFocus()) {
            richTextView.requestFocus();
        }
        richTextView.javascriptExecutor.execute(FocusEditorAction.instance);
    }
}
