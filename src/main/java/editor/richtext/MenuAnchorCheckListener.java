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
        // A click does nothing beyond this check. When the check fails, an IllegalStateException
        // escapes the click handler.
        if (!this.toolbar.searchMenuHolder.c.g()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }
}
