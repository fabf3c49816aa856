/*
 * Click handler that calls toolbar.search(false) on every click, whichever view was clicked.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class ToolbarHideListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public ToolbarHideListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        toolbar.search(false);
    }
}
