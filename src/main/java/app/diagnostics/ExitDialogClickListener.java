/*
 * Dialog button handler that dismisses the DiagsDialogFragment and finishes its activity when the
 * action is BACK_PRESSED. It then reports the action to the dialog's listener if one is set.
 * Finishing comes before onConfirm, so the listener is called while the activity is already
 * finishing.
 */
package app.diagnostics;

import android.content.DialogInterface;

public final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    public final DiagsDialogFragment dialog;
    public final DiagsDialogFragment.DismissReason action;

    public ExitDialogClickListener(final DiagsDialogFragment dialog, final DiagsDialogFragment.DismissReason action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DiagsDialogFragment dialog = this.dialog;
        DiagsDialogFragment.DismissReason action = this.action;
        dialog.dismiss();
        if(action == DiagsDialogFragment.DismissReason.BACK_PRESSED) {
            dialog.activity.finish();
        }
        DiagsDialogFragment.DialogListener listener = dialog.listener;
        if(listener != null) {
            listener.onConfirm(action);
        }
    }
}
