/*
 * Records the font family tapped in the picker list into the fragment. Nothing is applied until
 * OK.
 */
package editor.richtext;

import android.content.DialogInterface;

import java.util.Objects;

public final class FontNameChoiceListener implements DialogInterface.OnClickListener {
    public final FontPickerDialogFragment fragment;
    public final String[] fontNames;

    public FontNameChoiceListener(FontPickerDialogFragment fontPickerDialogFragment, String[] strArr) {
        this.fragment = fontPickerDialogFragment;
        this.fontNames = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        FontPickerDialogFragment fontPickerDialogFragment = this.fragment;
        String[] strArr = this.fontNames;
        Objects.requireNonNull(fontPickerDialogFragment);
        // Button codes are negative, so only list taps pass. For example, which=2 stores
        // fontNames[2], and which=-1 keeps the earlier choice.
        if (i2 > -1) {
            fontPickerDialogFragment.fontFamily = strArr[i2];
        }
    }
}
