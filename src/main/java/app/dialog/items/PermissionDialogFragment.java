/*
 * Shows a non-cancelable alert whose title, message and positive label come from resource ids in
 * public fields. The positive button opens this application's system settings page through the
 * listener's activity, and the negative one dismisses the fragment.
 */
package app.dialog.items;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.attachment.details.ActivityRef;

import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

public final class PermissionDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * The resource ids and the listener are read only in onCreateDialog and onClick, so they must
     * be set before the dialog is shown.
     */
    public int titleResId;

    public int messageResId;

    public int positiveButtonResId;

    public Listener positiveClickListener;

    public PermissionDialogFragment() {
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back presses and outside touches do not close it; the user must pick
        // one of the two buttons, which are told apart by the index given to each listener.
        AlertDialog dialog = (new AlertDialog.Builder(this.requireContext())).setTitle(this.titleResId).setMessage(this.messageResId).setPositiveButton(this.positiveButtonResId, new Runnable(0, this)).setNegativeButton(android.R.string.cancel, new Runnable(1, this)).setCancelable(false).create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static {
        DEFAULT_ID = 0;
    }

    public static final class Runnable implements DialogInterface.OnClickListener {

        public final int loader;
        public final Object factory;

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Index 0 is the positive button and 1 the negative; any other index reaches throw
            // null, which raises a NullPointerException.
            if (this.loader != 0) {
                if (this.loader != 1) {
                    throw null;
                } else {
                    ((PermissionDialogFragment) this.factory).dismiss();
                }
            } else {
                Listener listener = ((PermissionDialogFragment) this.factory).positiveClickListener;
                // The listener must be an ActivityRef, or this cast fails.
                MainDetailsActivity activity = ((ActivityRef) listener).activity;
                // Opens the system settings page of this application.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // The settings page is started for a result with request code 1, so the activity
                // gets it back in onActivityResult under that code.
                activity.startActivityForResult(intent, 1);
            }
        }

        public Runnable(int index, Object factory) {
            this.loader = index;
            this.factory = factory;
        }
    }

    public interface Listener {
    }

    public static final int DEFAULT_ID;
}
