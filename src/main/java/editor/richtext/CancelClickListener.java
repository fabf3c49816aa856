/*
 * Tells the fragment's listener about the cancel when one is set, then dismisses the fragment
 * either way.
 */
package editor.richtext;

import android.content.DialogInterface;

/**
 * Listener for the hyperlink dialog's cancel button.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final HyperlinkDialogFragment fragment;

    public CancelClickListener(HyperlinkDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A null listener only skips the notification, so cancel still closes the dialog.
        if (fragment.listener != null) {
            fragment.listener.onCancel();
        }

        // Dismiss the dialog.
        fragment.dismiss();
    }
}
