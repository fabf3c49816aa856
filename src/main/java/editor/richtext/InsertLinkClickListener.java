/*
 * Toolbar click handler that opens a hyperlink dialog, seeded with the toolbar's current link or
 * with RichToolbar.HTTP_URI when no link is set. It dismisses the toolbar's earlier dialog first,
 * and it sets lastDialogType to 5 even when no dialog could be shown.
 */
package editor.richtext;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class InsertLinkClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    @Override
    public final void onClick(View view) {
        RichToolbar richToolbar = this.toolbar;
        RichToolbar.HyperlinkListener hyperlinkListener = richToolbar.hyperlinkListener;
        String linkUrl = richToolbar.linkUrl;
        // Without a fragment manager no dialog is shown, and only the dialog type is updated.
        if (hyperlinkListener.toolbar.fragmentManager != null) {
            HyperlinkDialogFragment hyperlinkDialogFragment = new HyperlinkDialogFragment();
            // An empty or null linkUrl falls back to the default URI.
            if (TextUtils.isEmpty(hyperlinkListener.toolbar.linkUrl)) {
                hyperlinkDialogFragment.setUri(RichToolbar.HTTP_URI);
            } else {
                hyperlinkDialogFragment.setUri(Uri.parse(linkUrl));
            }
            hyperlinkDialogFragment.listener = hyperlinkListener;
            RichToolbar.dismissDialog(hyperlinkListener.toolbar);
            RichToolbar ownerToolbar = hyperlinkListener.toolbar;
            hyperlinkDialogFragment.show(ownerToolbar.fragmentManager, ownerToolbar.hyperlinkDialogId);
        }
        richToolbar.lastDialogType = 5;
    }

    public InsertLinkClickListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
