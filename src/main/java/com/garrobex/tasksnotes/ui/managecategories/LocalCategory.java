/*
 * A local category with id 0, source "ITEM_LOCAL", and the given color.
 */
package com.garrobex.tasksnotes.ui.managecategories;

public final class LocalCategory extends CategoryModel {
    public LocalCategory(String name, int color) {
        super(0L, name, color, "ITEM_LOCAL");
    }
}
