/*
 * Opens the font picker when the font family button is clicked, seeded through the "font_family"
 * argument with the text view's current family. Results go to the toolbar's list dialog listener,
 * and any dialog already open is dismissed first.
 */
package editor.richtext;

import android.os.Bundle;
import android.view.View;

import com.garrobex.librichtexteditor.RichToolbar;

public final class FontFamilyClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public FontFamilyClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        RichToolbar richToolbar = this.toolbar;
        RichToolbar.ListDialogListener listDialogListener = richToolbar.listDialogListener;
        String str = richToolbar.richTextView.getState().fontFamily;
        // Without a fragment manager no dialog can be shown, so this step is skipped.
        if (listDialogListener.toolbar.fragmentManager != null) {
            FontPickerDialogFragment fontPickerDialogFragment = new FontPickerDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("font_family", str);
            fontPickerDialogFragment.setArguments(bundle);
            fontPickerDialogFragment.pickerListener = listDialogListener;

            RichToolbar.dismissDialog(listDialogListener.toolbar);
            RichToolbar toolbar2 = listDialogListener.toolbar;
            // Uses the tag in hyperlinkDialogId, the same tag the font size dialog uses.
            fontPickerDialogFragment.show(toolbar2.fragmentManager, toolbar2.hyperlinkDialogId);
        }
        // Set to 4 even when no fragment manager existed and nothing was shown.
        richToolbar.lastDialogType = 4;
    }
}
