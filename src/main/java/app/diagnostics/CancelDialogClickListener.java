/*
 * Handles a dialog button by dismissing only the DiagsDialogFragment it was built with. Unlike
 * ExitDialogClickListener, it does not finish the activity and does not call the dialog listener
 * itself.
 */
package app.diagnostics;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {

    public final DiagsDialogFragment dialog;
    public final DiagsDialogFragment.DismissReason action;

    public CancelDialogClickListener(final DiagsDialogFragment dialog, final DiagsDialogFragment.DismissReason action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DiagsDialogFragment dialog = this.dialog;
        // dismiss() reports onDismissed through the fragment's onDismiss.
        dialog.dismiss();
    }
}
