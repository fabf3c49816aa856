/*
 * A header row with id 0, color -500, source "TITLE", and the text as its name.
 */
package com.garrobex.tasksnotes.ui.managecategories;

public final class Title extends CategoryModel {
    public Title(String titleName) {
        super(0L, titleName, -500, "TITLE");
    }
}
