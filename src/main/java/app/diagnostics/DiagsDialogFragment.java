/*
 * Builds a titled message dialog whose buttons depend on a DismissReason chosen by index, and
 * reports closing through a DialogListener. newInstance stores title, message and the reason's
 * ordinal in the arguments, which onCreateDialog, onCancel and onDismiss all read back. The
 * cancelled flag, reset each time the dialog is created, lets a cancel reach the listener once
 * through onCancel rather than again through onDismiss. The listener field is set by the caller
 * after construction; while it is null, close events are dropped.
 */
package app.diagnostics;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solmetro.utils.R;

import java.util.Objects;

/**
 * Dialog fragment for diagnostics.
 *
 */
public class DiagsDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Set from requireActivity each time the dialog is created.
     */
    public Activity activity;
    /**
     * Assigned by the caller; it is not kept in the arguments bundle.
     */
    public DialogListener listener;
    private boolean cancelled;

    /**
     * Reason for closing the dialog
     */
    public enum DismissReason {

        BACK_PRESSED,
        DIAGS_DISABLED;
    }

    /**
     * Listener for a dialog close event
     */
    public interface DialogListener {
        /**
         * Invoked when the dialog is closing
         *
         * @param causeOfDismissal the reason for closing the dialog
         */
        void onDismissed(DismissReason causeOfDismissal);

        void onConfirm(DismissReason causeOfDismissal);
    }

    /**
     * Factory method
     *
     */
    public static DiagsDialogFragment newInstance(final String title, final String description, int dialogType) {
        // dialogType must be a DismissReason ordinal: 0 for BACK_PRESSED, 1 for DIAGS_DISABLED.
        DiagsDialogFragment frag = new DiagsDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", description);
        args.putInt("dialogType", dialogType);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = requireActivity();
        cancelled = false;

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
        final Bundle arguments = this.getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("Missing arguments for diagnostics dialog");
        }
        final String title = arguments.getString("title");
        final String description = arguments.getString("message");
        final int dialogType = arguments.getInt("dialogType");
        final boolean cancelButton;
        // Any other dialogType throws ArrayIndexOutOfBoundsException here.
        DismissReason reason = DismissReason.values()[dialogType];
        switch (reason) {
            case BACK_PRESSED: {
                dialog.setTitle(title);
                dialog.setMessage(description);
                // Only the back-pressed variant gets a Cancel button; both variants set the same
                // title and message.
                cancelButton = true;
            }
            break;
            case DIAGS_DISABLED: {
                cancelButton = false;
                dialog.setTitle(title);
                dialog.setMessage(description);
            }
            break;
            default: {
                cancelButton = false;
            }
        }
        // OK is wired to ExitDialogClickListener with the resolved reason in every variant.
        dialog.setPositiveButton(R.string.diagnostics_dialog_OK_label, new ExitDialogClickListener(this, reason));

        if (cancelButton) {
            dialog.setNegativeButton(R.string.diagnostics_dialog_CANCEL_label, new CancelDialogClickListener(this, reason));
        }
        final Dialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        final Bundle arguments = this.getArguments();
        Objects.requireNonNull(arguments);
        int dialogType = arguments.getInt("dialogType");
        DismissReason reason = DismissReason.values()[dialogType];
        // Set before dismiss so the onDismiss that follows sees it and skips its own listener
        // call.
        cancelled = true;
        this.dismiss();
        if (listener != null) {
            listener.onDismissed(reason);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final Bundle arguments = this.getArguments();
        Objects.requireNonNull(arguments);
        int dialogType = arguments.getInt("dialogType");
        DismissReason reason = DismissReason.values()[dialogType];
        // Reports a dismissal only when it did not come from a cancel, for example after a button
        // closes the dialog.
        if (listener != null && !cancelled) {
            listener.onDismissed(reason);
        }
    }
}
