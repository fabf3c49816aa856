/*
 * Stores the tapped font size as the list position plus one, so index 0 gives size 1 and index 6
 * gives 7.
 */
package editor.richtext;

import android.content.DialogInterface;

public final class FontSizeChoiceListener implements DialogInterface.OnClickListener {
    public final FontSizeDialogFragment fragment;

    public FontSizeChoiceListener(FontSizeDialogFragment fontSizeDialogFragment) {
        this.fragment = fontSizeDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        this.fragment.fontSize = i2 + 1;
    }
}
