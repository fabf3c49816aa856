package app.tasks.categories.decor;

import android.app.Dialog;
import android.os.Bundle;

import com.garrobex.tasksnotes.ui.R;

import app.analytics.AppUtils;

/**
 * A class that represents the Delete Category Dialog.
 *
 * The original category name is passed as an argument and identifies the category to delete.
 */
public class DeleteCategoryDialog extends e.k.a.b_2 {

    public String categoryName;

    @Override
    public Dialog R0(Bundle bundle) {
        Bundle arg = this.h;

        if (arg != null) {
            // The name stored under this key by DeleteButtonListener is the one deleted.
            this.categoryName = arg.getString("ORIGINAL_NAME_KEY");
        }

        AppUtils.hideKeyboard(o());

        e.b.a.g_2.a builder = new e.b.a.g_2.a(D0());

        builder.g(R.string.tasksnotesui_delete_category);

        // Only "yes" deletes; "no" closes the dialog without a listener.
        builder.d(android.R.string.yes, new CategoryDeleteListener(this));

        builder.c(android.R.string.no, null);
        return builder.a();
    }
}
