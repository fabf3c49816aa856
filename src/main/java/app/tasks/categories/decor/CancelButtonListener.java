package app.tasks.categories.decor;

import android.app.Dialog;
import android.view.View;

/**
 * Listener that adds to the 'OnClick' event of the editor's Cancel Button.
 */
public final class CancelButtonListener implements View.OnClickListener {
    public final CategoryEditDialog dialog;

    public CancelButtonListener(CategoryEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CategoryEditDialog dial = this.dialog;

        CharSequence st = dial.nameEdit.getText();

        // If any changes were made since the dialog was opened, go ahead and prompt the user regarding the discarding of changes.

        Dialog dialog = dial.getDialog();
        String str = st.toString();
        int currentColor = dial.colorIndex;
        // Unsaved name or color changes open the discard prompt; otherwise the dialog closes
        // directly. The text is compared untrimmed, so a trailing space counts as a change.
        if (dial.isChanged(str, currentColor)) {
            new DiscardChangesDialog().show(dial.getChildFragmentManager(), null);
        } else {
            dialog.cancel();
        }
    }
}
