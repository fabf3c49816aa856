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
public final class InvalidCredentialsDialog extends e.k.a.b_2 {

    public InvalidCredentialsDialogListener listener;

    @Override
    public Dialog R0(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        FragmentActivity activity = o();
        // If the host activity does not implement the listener, it stays null and both callbacks
        // are skipped.
        if (activity instanceof InvalidCredentialsDialogListener) {
            listener = (InvalidCredentialsDialogListener) activity;
        }
        e.u.a.m(activity);
        e.b.a.g_2.a builder = new e.b.a.g_2.a(activity);
        String title = H(R.string.tasksnotesui_invalid_credentials_title);
        String message;
        // Modern authentication takes precedence over the app-type message.
        if (AppHelpers.isModernAuthEnabled()) {
            message = H(R.string.account_sync_adal_token_required);
        } else if (AppConstants.appType == AppConstants.AppType.TASKS) {
            message = H(R.string.tasksnotesui_invalid_exchange_credentials_tasks_message);
        } else {
            message = H(R.string.tasksnotesui_invalid_exchange_credentials_notes_message);
        }
        builder.a.e = title;
        builder.a.g = message;
        builder.e(H(R.string.tasksnotesui_set_credentials_button), new DismissClickListener(this));

        // Create the AlertDialog object and return it
        return builder.a();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Reports dismissal on cancel as well as on dismiss.
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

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
