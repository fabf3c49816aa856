package app.tasks.categories.decor;

/**
 * Callback to receive events from the Edit Dialog and Manage Category list.
 */
public interface CategoryEditCallback {
    /**
     * Called before the provider update, with the stored name and the trimmed new name.
     */
    void onCategoryRenamed(String oldName, String newName);
    /**
     * Called after saves and deletes.
     */
    void onCategoryChanged();
}
