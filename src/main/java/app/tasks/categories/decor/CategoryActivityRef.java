package app.tasks.categories.decor;

import com.garrobex.tasksnotes.ui.managecategories.CategoryListActivity;

/**
 * Adapter listener that holds the activity which handles list item clicks.
 */
public final class CategoryActivityRef implements CategoryAdapter.CategoryAdapterListener {
    /**
     * CategoryItemClickListener casts the adapter listener to this class to open the activity's
     * edit dialog.
     */
    public final CategoryListActivity activity;

    public CategoryActivityRef(CategoryListActivity activity) {
        this.activity = activity;
    }
}
