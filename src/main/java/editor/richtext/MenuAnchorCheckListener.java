package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class MenuAnchorCheckListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public MenuAnchorCheckListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        // Shows the search options. Without an anchor, PopupMenu throws an IllegalStateException
        // that escapes the click handler.
        this.toolbar.searchMenuHolder.show();
    }
}
