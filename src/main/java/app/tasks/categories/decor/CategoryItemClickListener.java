package app.tasks.categories.decor;

import android.view.View;

import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;

/**
 * A listener that adds to the 'OnClick' event, for each of the category views in the list.
 */
public final class CategoryItemClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;

    public CategoryItemClickListener(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Opens the edit dialog for the clicked row. Nothing happens for TITLE rows or when the
     * adapter has no listener.
     */
    @Override
    public final void onClick(View v) {
        CategoryAdapter adapter = this.adapter;
        // Get the clicked item position.
        int mItemPosition = adapter.recyclerView.getChildAdapterPosition(v);
        if (mItemPosition < 0) {
            return;
        }
        // The position must index the adapter's current categories list. A non-null listener must
        // be a CategoryActivityRef, or the cast throws.
        CategoryModel categoryModel = adapter.categories.get(mItemPosition);

        // Title rows are not editable.
        if (adapter.listener != null && !"TITLE".equals(categoryModel.getType())) {
            ((CategoryActivityRef) adapter.listener).activity.showEditDialog(categoryModel);
        }
    }
}
