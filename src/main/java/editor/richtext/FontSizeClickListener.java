/*
 * Opens the font size dialog when the size button is clicked, seeded through the "font_size"
 * argument with the current size. The toolbar's insertImageListener, an ImageDialogListener, is
 * used as the dialog's listener, and any open dialog is dismissed first.
 */
package editor.richtext;

import android.os.Bundle;
import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class FontSizeClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public FontSizeClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        RichToolbar richToolbar = this.toolbar;
        RichToolbar.ImageDialogListener imageDialogListener = richToolbar.insertImageListener;
        int i2 = richToolbar.richTextView.getState().fontSize;
        // Without a fragment manager nothing is shown.
        if (imageDialogListener.toolbar.fragmentManager != null) {
            FontSizeDialogFragment fontSizeDialogFragment = new FontSizeDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("font_size", i2);
            fontSizeDialogFragment.setArguments(bundle);
            fontSizeDialogFragment.listener = imageDialogListener;

            RichToolbar.dismissDialog(imageDialogListener.toolbar);
            RichToolbar toolbar2 = imageDialogListener.toolbar;
            // Same tag as the font picker and hyperlink dialogs.
            fontSizeDialogFragment.show(toolbar2.fragmentManager, toolbar2.hyperlinkDialogId);
        }
        // Set to 3 whether or not the dialog was shown.
        richToolbar.lastDialogType = 3;
    }
}
