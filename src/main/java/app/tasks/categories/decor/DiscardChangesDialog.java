package app.tasks.categories.decor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.garrobex.tasksnotes.ui.R;

import app.analytics.AppUtils;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

/**
 * A dialog that asks the user whether to discard unsaved category changes, shown once the
 * Cancel button is pressed.
 */
public class DiscardChangesDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = this.getActivity();

        // The keyboard is closed before the prompt is built.
        AppUtils.hideKeyboard(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.tasksnotesui_discard_changes);

        // "Yes" runs CancelDiscardListener on the parent fragment. "No" leaves the editor open
        // with its changes.
        builder.setPositiveButton(android.R.string.yes, new CancelDiscardListener(this));
        builder.setNegativeButton(android.R.string.no, null);

        return builder.show();
    }
}
