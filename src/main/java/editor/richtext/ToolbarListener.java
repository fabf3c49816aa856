/*
 * Input state listener that keeps the toolbar it was created for.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

public class ToolbarListener
implements RichTextView.InputStateListener {
    public final RichToolbar toolbar;

    public ToolbarListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
