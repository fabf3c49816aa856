/*
 * Click handler that runs the toolbar's search with true, whereas opening the bar through the
 * search toggle passes false.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class ToolbarExpandClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public ToolbarExpandClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        this.toolbar.search(true);
    }
}
