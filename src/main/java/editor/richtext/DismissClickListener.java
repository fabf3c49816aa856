/*
 * Cancel handler for the font picker dialog: it marks the fragment as dismissing and closes it,
 * discarding the family chosen in the list.
 */
package editor.richtext;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final FontPickerDialogFragment fragment;

    public DismissClickListener(FontPickerDialogFragment fontPickerDialogFragment) {
        this.fragment = fontPickerDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        FontPickerDialogFragment fontPickerDialogFragment = this.fragment;
        // The flag is set before dismiss(), in the same order as the OK handler.
        fontPickerDialogFragment.dismissing = true;
        fontPickerDialogFragment.dismiss();
    }
}
