/*
 * Supplies the folder display and the folder icon pair that FilterDrawerBase reads, through its
 * adapter cast, when it builds folder items. The selected icon is the drawer folder drawable
 * tinted with the selected-text colour attribute, and the unselected icon uses the common icon
 * colour.
 */
package app.drawer;

import android.content.Context;

import b.a.drawer.DrawerIcons;
import b.a.drawer.DrawerMarker;
import b.a.drawer.FolderItemDisplay;
import app.notes.list.AppHelpers;

import com.garrobex.tasksnotes.ui.R;

import java.util.List;

public abstract class FolderDrawerBase extends FilterDrawerBase {
    public final DrawerIcons folderStyle;
    public final FolderItemDisplay folders;

    public FolderDrawerBase(Context stack, DrawerMarker filterSource, FolderItemDisplay drawer, List<String> tagsToSelect) {
        super(stack, filterSource, tagsToSelect);
        folders = drawer;

        // The builder holds both icons, and DrawerIcons is created from it only after both are
        // set.
        DrawerIcons.IconsBuilder builder = new DrawerIcons.IconsBuilder(stack);
        builder.iconSelected = AppHelpers.getTintedDrawable(stack, R.drawable.commonui_drawer_folder, R.attr.colorCommonTextSelected);
        builder.iconNotSelected = AppHelpers.getTintedDrawable(builder.context, R.drawable.commonui_drawer_folder, R.attr.colorCommonIcon);
        folderStyle = new DrawerIcons(builder);
    }
}
