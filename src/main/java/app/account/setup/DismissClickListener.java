/*
 * On the set-credentials button, tells the dialog's listener, when one is set, that credentials
 * are wanted, then dismisses the dialog whether or not a listener was there.
 */
package app.account.setup;

import android.content.DialogInterface;

/**
 * The set-credentials button of the invalid-credentials dialog.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {
    public final InvalidCredentialsDialog dialog;

    public DismissClickListener(InvalidCredentialsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.listener != null) {
            dialog.listener.onSetCredentialsRequested();
        }
        dialogInterface.dismiss();
    }
}
