/*
 * OK handler for the hyperlink dialog: it passes the field's text and its parsed Uri to the
 * fragment's listener, then dismisses the fragment.
 */
package editor.richtext;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import java.util.Objects;

public final class HyperlinkDialogOkListener implements DialogInterface.OnClickListener {
    public final HyperlinkDialogFragment dialog;
    public final EditText text;

    public HyperlinkDialogOkListener(HyperlinkDialogFragment hyperlinkDialogFragment, EditText editText) {
        this.dialog = hyperlinkDialogFragment;
        this.text = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        HyperlinkDialogFragment hyperlinkDialogFragment = this.dialog;
        EditText editText = this.text;
        Objects.requireNonNull(hyperlinkDialogFragment);
        String obj = editText.getText().toString();
        // Uri.parse does no validation, so any text, including an empty string, yields a Uri here.
        Uri parse = Uri.parse(editText.getText().toString());
        HyperlinkDialogFragment.HyperlinkListener hyperlinkListener = hyperlinkDialogFragment.listener;
        if (hyperlinkListener != null) {
            hyperlinkListener.onLinkSet(obj, parse);
        }
        // Dismisses whether or not a listener was set, and without the dismissing flag the font
        // dialogs use.
        hyperlinkDialogFragment.dismiss();
    }
}
