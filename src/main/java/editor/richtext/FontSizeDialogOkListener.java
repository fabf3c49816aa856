/*
 * OK handler for the font size dialog: it applies the size stored by FontSizeChoiceListener to the
 * toolbar's text view, then closes the dialog.
 */
package editor.richtext;

import android.content.DialogInterface;

import com.garrobex.librichtexteditor.RichToolbar;

public final class FontSizeDialogOkListener implements DialogInterface.OnClickListener {
    public final FontSizeDialogFragment fragment;

    public FontSizeDialogOkListener(FontSizeDialogFragment fontSizeDialogFragment) {
        this.fragment = fontSizeDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        FontSizeDialogFragment fontSizeDialogFragment = this.fragment;
        FontSizeDialogFragment.Listener listener = fontSizeDialogFragment.listener;
        // The cast requires the listener to be a RichToolbar.ImageDialogListener, as
        // FontSizeClickListener sets it. With no listener, the dialog just closes.
        if (listener != null) {
            ((RichToolbar.ImageDialogListener) listener).toolbar.richTextView.setFontSize(fontSizeDialogFragment.fontSize);
        }
        // Flag first, then dismiss(), matching the cancel handler.
        fontSizeDialogFragment.dismissing = true;
        fontSizeDialogFragment.dismiss();
    }
}
