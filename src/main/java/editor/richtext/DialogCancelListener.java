/*
 * Cancel handler for the font size dialog: it marks the fragment as dismissing and closes it
 * without applying a size.
 */
package editor.richtext;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final FontSizeDialogFragment fragment;

    public DialogCancelListener(FontSizeDialogFragment fontSizeDialogFragment) {
        this.fragment = fontSizeDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        FontSizeDialogFragment fontSizeDialogFragment = this.fragment;
        // The flag is raised before dismiss(), in the same order as the OK handler.
        fontSizeDialogFragment.dismissing = true;
        fontSizeDialogFragment.dismiss();
    }
}
