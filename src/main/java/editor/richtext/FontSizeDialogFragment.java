/*
 * Dialog fragment that offers a single-choice list of font sizes. onCreate reads the starting size
 * from the fragment arguments and clamps it to the range 1 to 7. onCreateDialog then prefers a
 * size saved in the instance state. onSaveInstanceState writes the current size under the same
 * key, so the size survives recreation.
 */
package editor.richtext;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.dialog.BaseDialogFragment;
import com.garrobex.librichtexteditor.R;

public class FontSizeDialogFragment
extends BaseDialogFragment {
    public int fontSize;
    public Listener listener;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = this.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (bundle != null) {
            // A value of -1 marks a missing key; any other saved value replaces the size set in
            // onCreate.
            int n = bundle.getInt("font_size", -1);
            if (n > -1) {
                this.fontSize = n;
            }
        }
        builder.setTitle(R.string.optcolorpicker_font_size_title);
        builder.setNegativeButton(android.R.string.cancel, new DialogCancelListener(this));
        builder.setPositiveButton(android.R.string.ok, new FontSizeDialogOkListener(this));
        int fontSizesArray = R.array.color_picker_font_sizes;
        // Sizes start at 1 while list positions start at 0, so a size of 3 checks the item at
        // index 2.
        int checkedItem = this.fontSize - 1;
        FontSizeChoiceListener fontSizeChoiceListener = new FontSizeChoiceListener(this);
        // Single-choice list of font sizes with the current size checked.
        builder.setSingleChoiceItems(fontSizesArray, checkedItem, fontSizeChoiceListener);
        AlertDialog dialog = builder.create();
        this.configureDialog(activity, dialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        // The size defaults to 3 only when there are no arguments at all.
        int n = 3;
        if (arguments != null) {
            n = arguments.getInt("font_size");
        }
        // Clamps the size to 1..7; for example, 9 becomes 7. Arguments that lack the key give 0,
        // which becomes 1.
        this.fontSize = Math.max(Math.min(n, 7), 1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("font_size", this.fontSize);
    }

    public interface Listener {
    }
}
