/*
 * Focus listener that posts a FocusEditorRunnable to the view's handler each time the view gains
 * focus; losing focus does nothing.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichTextView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final RichTextView textView;

    public FocusChangeListener(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        RichTextView richTextView = textView;
        richTextView.getClass();

        if (hasFocus) {
            // Posting defers the focus script until after this focus callback has returned.
            richTextView.handler.post(new FocusEditorRunnable(richTextView));
        }
    }
}
