/*
 * Builds a one-button alert saying the account credentials were rejected, choosing its message by
 * auth mode and app type. Before building, it binds the host activity as listener if that activity
 * implements the nested interface and hides the keyboard. Whenever the dialog closes, that
 * listener, if bound, is told through onDialogDismissed.
 */
package app.account.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.gcs2.AppConstants;

import app.notes.list.AppHelpers;

import com.solmetro.utils.R;

/**
 * Dialog for prompting invalid exchange credentials.
 */
public final class InvalidCredentialsDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Stays null when the host activity does not implement the interface, and then dismissal is
     * not reported.
     */
    public InvalidCredentialsDialogListener listener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        FragmentActivity activity = getActivity();
        // Checked on every dialog creation, so a recreated dialog binds to the current activity.
        if (activity instanceof InvalidCredentialsDialogListener) {
            listener = (InvalidCredentialsDialogListener) activity;
        }
        app.analytics.AppUtils.hideKeyboard(activity);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        String title = getString(R.string.tasksnotesui_invalid_credentials_title);
        String message;
        // Modern auth is checked first; only when it is off does the app type pick between the
        // Tasks message and the one used for every other type.
        if (AppHelpers.isModernAuthEnabled()) {
            message = getString(R.string.account_sync_adal_token_required);
        } else if (AppConstants.appType == AppConstants.AppType.TASKS) {
            message = getString(R.string.tasksnotesui_invalid_exchange_credentials_tasks_message);
        } else {
            message = getString(R.string.tasksnotesui_invalid_exchange_credentials_notes_message);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.tasksnotesui_set_credentials_button), new DismissClickListener(this));

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Dismissal is reported from onDismiss, which also runs after a cancel.
        super.onCancel(dialog);
    }

    /**
     * Also runs after a cancel, so this is the one place the listener hears that the dialog
     * closed.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    public interface InvalidCredentialsDialogListener {
        void onSetCredentialsRequested();

        void onDialogDismissed();
    }
}
