/*
 * Shows a cancelable alert with the fragment's title and message and an OK button whose listener
 * just dismisses it.
 */
package app.dialog.items;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public final class MessageDialogFragment extends androidx.fragment.app.DialogFragment {

    /**
     * Read only when onCreateDialog builds the dialog, so title and message must be set before it
     * is shown; both default to empty.
     */
    public String title = "";

    public String message = "";

    public MessageDialogFragment() {
        // Retaining the instance keeps these plain fields across configuration changes, since they
        // are not stored in the arguments bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (new AlertDialog.Builder(this.requireContext())).setTitle(this.title).setMessage(this.message).setPositiveButton(android.R.string.ok, Dismissable.INSTANCE).setCancelable(true).create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    static {
        DEFAULT_ID = 0;
    }

    public static final class Dismissable implements DialogInterface.OnClickListener {

        public static final Dismissable INSTANCE = new Dismissable();

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        public Dismissable() {
        }
    }

    public static final int DEFAULT_ID;
}
