package app.tasks.categories.decor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.garrobex.tasksnotes.ui.R;

import common.util.MenuHelper;

/**
 * A dialog that asks the user whether to discard unsaved category changes, shown once the
 * Cancel button is pressed.
 */
public class DiscardChangesDialog extends e.k.a.b_2 {
    @Override
    public Dialog R0(Bundle savedInstanceState) {
        Context context = this.o();

        // The keyboard is closed before the prompt is built.
        MenuHelper.closeKeyboard(context);

        e.b.a.g_2.a builder = new e.b.a.g_2.a(this.o());
        builder.g(R.string.tasksnotesui_discard_changes);

        // "Yes" runs CancelDiscardListener on the parent fragment. "No" leaves the editor open
        // with its changes.
        builder.d(android.R.string.yes, new CancelDiscardListener(this));
        builder.c(android.R.string.no, null);

        return builder.h();
    }
}
