/*
 * A master category with its own id, name, color, and source "ITEM_MCL".
 */
package com.garrobex.tasksnotes.ui.managecategories;

public final class MasterCategoryModel extends CategoryModel {
    public MasterCategoryModel(long id, String name, int color) {
        super(id, name, color, "ITEM_MCL");
    }
}
