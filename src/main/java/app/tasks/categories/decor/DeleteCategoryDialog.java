package app.tasks.categories.decor;

import android.app.Dialog;
import android.os.Bundle;

import com.garrobex.tasksnotes.ui.R;

import app.analytics.AppUtils;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

/**
 * A class that represents the Delete Category Dialog.
 *
 * The original category name is passed as an argument and identifies the category to delete.
 */
public class DeleteCategoryDialog extends DialogFragment {

    public String categoryName;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle arg = this.getArguments();

        if (arg != null) {
            // The name stored under this key by DeleteButtonListener is the one deleted.
            this.categoryName = arg.getString("ORIGINAL_NAME_KEY");
        }

        AppUtils.hideKeyboard(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setTitle(R.string.tasksnotesui_delete_category);

        // Only "yes" deletes; "no" closes the dialog without a listener.
        builder.setPositiveButton(android.R.string.yes, new CategoryDeleteListener(this));

        builder.setNegativeButton(android.R.string.no, null);
        return builder.create();
    }
}
