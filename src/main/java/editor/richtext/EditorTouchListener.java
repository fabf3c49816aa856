/*
 * Routes touches on the editor. In EDITING mode with editing disabled, the event goes to the
 * JavaScript bridge and is consumed; otherwise the view's own onTouchEvent decides.
 */
package editor.richtext;

import android.view.MotionEvent;
import android.view.View;

import com.garrobex.librichtexteditor.RichTextView;

public final class EditorTouchListener implements View.OnTouchListener {
    public final RichTextView textView;

    public EditorTouchListener(RichTextView richTextView) {
        textView = richTextView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        RichTextView richTextView = textView;
        boolean touch;
        if (richTextView.mode == EditorMode.EDITING && richTextView.editingDisabled) {
            richTextView.javascriptBridge.onTouch(view, event);
            // Returning true marks the event consumed, so the view itself never handles it in this
            // state.
            touch = true;
        } else {
            touch = view.onTouchEvent(event);
        }
        return touch;
    }
}
