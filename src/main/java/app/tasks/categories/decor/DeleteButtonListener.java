/*
 * Opens the delete confirmation for the category the edit dialog was opened with.
 */
package app.tasks.categories.decor;

import android.os.Bundle;
import android.view.View;

/**
 * A listener that adds to the 'OnClick' event of the Delete button.
 */
public final class DeleteButtonListener implements View.OnClickListener {
    public final CategoryEditDialog dialog;

    public DeleteButtonListener(CategoryEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CategoryEditDialog dialog = this.dialog;

        String categoryName = dialog.model.getName();
        DeleteCategoryDialog fragment = new DeleteCategoryDialog();
        Bundle bundle = new Bundle();
        // Uses the model's name rather than the edited text, so an unsaved rename does not change
        // which category is deleted.
        bundle.putString("ORIGINAL_NAME_KEY", categoryName);
        fragment.setArguments(bundle);
        // Showing it through the child fragment manager makes the edit dialog its parent, which
        // CategoryDeleteListener dismisses.
        fragment.show(dialog.getChildFragmentManager(), null);
    }
}
