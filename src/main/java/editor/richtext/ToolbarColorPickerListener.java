/*
 * Opens a colour picker seeded with the toolbar's fontColor field, its foreground palette and
 * column count, with fontColorListener as the callback.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.R;
import com.garrobex.librichtexteditor.RichToolbar;

import app.color.picker.ColorPicker;
import app.color.picker.ColorPickerDialogFragment;

// Shows the colour picker for the font colour.
public final class ToolbarColorPickerListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public ToolbarColorPickerListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        ColorPicker.Callback cb = toolbar.fontColorListener;
        // The initial colour comes from the toolbar's own field, not from the view's state.
        int fontColor = toolbar.fontColor;
        // With no fragmentManager, no dialog appears, yet lastDialogType is still set below.
        if (toolbar.fragmentManager != null) {
            ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(R.string.optcolorpicker_default_title,
                    toolbar.foregroundPalette, fontColor, toolbar.foregroundPaletteColumns, 2, false);
            dialog.callback = cb;
            // Any current toolbar dialog is dismissed before this one is shown.
            RichToolbar.dismissDialog(toolbar);
            dialog.show(toolbar.fragmentManager, toolbar.hyperlinkDialogId);
        }
        // 1: the font colour dialog was shown last
        toolbar.lastDialogType = 1;
    }
}
