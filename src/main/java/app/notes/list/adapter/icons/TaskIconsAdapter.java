/*
 * Folder drawer loader whose entries use two note drawables, tinted with the branding colour
 * attribute when selected and with the common icon colour attribute otherwise, bundled into one
 * icon provider.
 */
package app.notes.list.adapter.icons;

import android.content.Context;

import app.drawer.FolderDrawerBase;
import b.a.drawer.DrawerIcons;
import b.a.drawer.DrawerMarker;
import b.a.drawer.FolderItemDisplay;
import app.notes.list.AppHelpers;

import com.garrobex.gd.notes.R;

import java.util.List;

/**
 * Folder drawer loader that uses the note icons for selected and unselected entries.
 */
public class TaskIconsAdapter extends FolderDrawerBase {
    public final DrawerIcons iconProvider;

    public TaskIconsAdapter(Context context,
                            DrawerMarker marker,
                            List<String> allowedAccounts,
                            FolderItemDisplay display) {
        // The base receives the display before the allowed accounts, the reverse of this
        // constructor's order.
        super(context, marker, display, allowedAccounts);

        DrawerIcons.IconsBuilder builder = new DrawerIcons.IconsBuilder(context);

        builder.iconSelected = AppHelpers.getTintedDrawable(context,
                R.drawable.ic_assignment_turned_in_brand600_24dp,
                com.garrobex.R.attr.colorCommonBranding);

        // The tint here resolves against the builder's context instead of the constructor
        // parameter.
        builder.iconNotSelected = AppHelpers.getTintedDrawable(builder.context,
                R.drawable.ic_assignment_turned_in_grey600_24dp,
                com.garrobex.R.attr.colorCommonIcon);
        // Built only after both icons are set.
        iconProvider = new DrawerIcons(builder);
    }
}
