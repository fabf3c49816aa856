/*
 * Carries a saved selection and editor state and applies both to the view when run. The selection
 * goes first through restoreSelection, then the state through restoreState with the saved flags.
 * All values are captured at construction.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.State;

import java.util.ArrayList;

/**
 * A runnable that can restore both the state object and the cursor.
 */
public final class RestoreStateRunnable implements Runnable {

    public final RichTextView textView;
    /**
     * The saved selection's start and end offsets, passed unchanged to restoreSelection along with
     * the id and name lists.
     */
    public final int startOffset;
    public final int endOffset;
    public final ArrayList ids;
    public final ArrayList names;
    public final State state;
    public final int flags;

    public RestoreStateRunnable(RichTextView richTextView, int start, int end, ArrayList idList, ArrayList nameList,
                                State state, int stateFlags) {
        this.textView = richTextView;
        this.startOffset = start;
        this.endOffset = end;
        this.ids = idList;
        this.names = nameList;
        this.state = state;
        this.flags = stateFlags;
    }

    @Override
    public void run() {
        RichTextView richTextView = this.textView;
        // restoreFocus is read from the view when this runs, not captured, so changes made after
        // posting still apply.
        richTextView.restoreSelection(richTextView.restoreFocus, this.startOffset, this.endOffset, this.ids, this.names);
        richTextView.restoreState(this.state, this.flags);
    }
}
