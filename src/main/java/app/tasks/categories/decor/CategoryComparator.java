/*
 * Orders CategoryModel objects by name without regard to case, treating a null name as smallest.
 */
package app.tasks.categories.decor;

import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;

import java.util.Comparator;

/**
 Class that compares two CategoryModel objects based on the category name, ignoring case.
 */
public final class CategoryComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        CategoryModel categoryModel = (CategoryModel)obj1;
        CategoryModel categoryModel2 = (CategoryModel)obj2;
        String obj1String = categoryModel.getName();
        String obj1Name = categoryModel2.getName();

        // Reference equality covers two null names; for example null against "Home" gives -1, and
        // "home" against "Home" gives 0.
        if (obj1String == obj1Name) {
            return 0;
        }
        if (obj1String == null) {
            return -1;
        }
        return obj1Name == null ? 1 : obj1String.compareToIgnoreCase(obj1Name);
    }
}
