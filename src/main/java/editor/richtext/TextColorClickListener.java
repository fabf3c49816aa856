/*
 * Opens the text background colour picker. It starts at the view state's backgroundColor, uses the
 * toolbar's background palette and column count, and reports choices to backgroundColorListener.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.R;
import com.garrobex.librichtexteditor.RichToolbar;

import app.color.picker.ColorPicker;
import app.color.picker.ColorPickerDialogFragment;

public final class TextColorClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public TextColorClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        RichToolbar.BackgroundColorListener cb = toolbar.backgroundColorListener;
        // With no fragmentManager, no dialog appears, yet lastDialogType is still set below.
        if (toolbar.fragmentManager != null) {
            ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(R.string.optcolorpicker_default_title,
                    toolbar.backgroundPalette, toolbar.richTextView.getState().backgroundColor,
                    toolbar.backgroundPaletteColumns, 2, true);
            dialog.callback = cb;
            // Any current toolbar dialog is dismissed before this one is shown under the toolbar's
            // hyperlinkDialogId tag.
            RichToolbar.dismissDialog(toolbar);
            dialog.show(toolbar.fragmentManager, toolbar.hyperlinkDialogId);
        }
        // 2: the background colour dialog was shown last
        toolbar.lastDialogType = 2;
    }
}
