package app.tasks.categories.decor;

import android.view.View;

/**
 * A listener that adds to the 'OnClick' event of the Clear Name Text button.
 */
public final class ClearTextListener implements View.OnClickListener {
    public final CategoryEditDialog dialog;

    public ClearTextListener(CategoryEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Cancel will then offer to discard changes, unless the stored name was already empty.
        dialog.nameEdit.setText("");
    }
}
