/*
 * OK handler for the font picker: it applies the chosen family to the toolbar's text view through
 * the picker listener, then closes the dialog.
 */
package editor.richtext;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.garrobex.librichtexteditor.RichToolbar;

public final class FontNameDialogOkListener implements DialogInterface.OnClickListener {
    public final FontPickerDialogFragment fragment;

    public FontNameDialogOkListener(FontPickerDialogFragment fontPickerDialogFragment) {
        this.fragment = fontPickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        FontPickerDialogFragment fontPickerDialogFragment = this.fragment;
        FontPickerDialogFragment.FontPickerListener fontPickerListener = fontPickerDialogFragment.pickerListener;
        // With no listener the choice is dropped, but the dialog still closes.
        if (fontPickerListener != null) {
            String str = fontPickerDialogFragment.fontFamily;
            // The cast requires the listener to be a RichToolbar.ListDialogListener, which is what
            // FontFamilyClickListener installs.
            RichToolbar.ListDialogListener listDialogListener = (RichToolbar.ListDialogListener) fontPickerListener;
            // A null or empty family leaves the font unchanged.
            if (!TextUtils.isEmpty(str)) {
                listDialogListener.toolbar.richTextView.setFontName(str);
            }
        }
        fontPickerDialogFragment.dismissing = true;
        fontPickerDialogFragment.dismiss();
    }
}
