package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.R;
import com.garrobex.librichtexteditor.RichToolbar;

import common.ui.dialog.ColorPickerDialog;

// Shows the colour picker for the font colour.
public final class ToolbarColorPickerListener implements View.OnClickListener {
    /**
     * The toolbar is held, not copied, so each click reads its current callback and font colour.
     */
    public final RichToolbar toolbar;

    public ToolbarColorPickerListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        RichToolbar.CallbackInterface cb = toolbar.fontColorListener;
        int fontColor = toolbar.fontColor;
        // Without a fragment manager no dialog is shown, but lastDialogType is still set to 1
        // below.
        if (toolbar.fragmentManager != null) {
            ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.optcolorpicker_default_title,
                    toolbar.fontColors, fontColor, toolbar.fontColorColumns, 2, false);
            dialog.listener = cb;
            RichToolbar.prepareColorPicker(toolbar);
            dialog.show(toolbar.fragmentManager, toolbar.dialogTag);
        }
        // 1: the font colour dialog was shown last
        toolbar.lastDialogType = 1;
    }
}
