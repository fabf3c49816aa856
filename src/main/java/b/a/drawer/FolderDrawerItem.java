/*
 * Binds a folder node into a drawer row. It builds a FolderViewHolder for the row, lets the
 * FolderItemDisplay renderer draw it, and then applies selection icons from DrawerIcons and
 * colours from the holder. The element count is stored on the folder node itself, and equality
 * follows the folder's server id.
 */
package b.a.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ui.drawer.FolderViewHolder;
import app.ui.drawer.model.FolderNode;

import com.garrobex.common.ui.R;

import java.util.Objects;

/**
 * Drawer row for a folder, type 5. The filter is always "folderId", and the value is the folder's
 * server id.
 */
public class FolderDrawerItem implements DrawerEntry {

    /**
     * Renderer whose render method is called on every bind with the folder, a fresh view holder
     * and the row view.
     */
    public final FolderItemDisplay holder;
    public final FolderNode folder;
    public final DrawerIcons icons;
    /**
     * Starts false and is read only in bindView, so a change shows after the row is rebound.
     */
    public boolean selected;

    public FolderDrawerItem(
            final FolderNode folder,
            final FolderItemDisplay holder,
            final DrawerIcons icons
    ) {
        this.folder = folder;
        this.holder = holder;
        this.icons = icons;
    }

    @NonNull
    @Override
    public View newView(final Context context, @NonNull final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.commonui_drawer_folder, parent, false);
    }

    @Override
    public String getText(){
        return folder.folderEntry.displayName;
    }

    @Override
    public String getFilter(){
        return "folderId";
    }

    @Override
    public String getValue() {
        return folder.folderEntry.serverId;
    }

    @Override
    public int getType(){
        return 5;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void bindView(View view, @NonNull Context context) {
        FolderViewHolder vh;
        // A new holder is built on every bind rather than kept on the view, so its view lookups
        // run each time.
        vh = new FolderViewHolder(context);
        vh.initView(view);
        holder.render(folder, vh, view);

        vh.bindFolder(folder);

        // Selected rows use the selected colour for both name and count. Unselected rows use the
        // normal colour for the name and the secondary colour for the count.
        if (selected) {
            vh.folderIcon.setImageDrawable(icons.iconSelected);
            vh.nodeName.setTextColor(vh.selectedTextColor);
            vh.elementsCount.setTextColor(vh.selectedTextColor);
        }
        else {
            vh.folderIcon.setImageDrawable(icons.iconNotSelected);
            vh.nodeName.setTextColor(vh.textColor);
            vh.elementsCount.setTextColor(vh.secondaryTextColor);
        }

        // One shouldSync result controls two things: whether the sync icon is shown or removed,
        // and which phrase goes into the accessibility description.
        boolean isSynced = folder.folderEntry.shouldSync();

        vh.folderSyncIcon.setVisibility(isSynced ? View.VISIBLE : View.GONE);

        // Joins the name view's text, the sync phrase and the count view's text with spaces, using
        // what the views hold at this point in the bind.
        final String folderDescription = vh.nodeName.getText() + " " +
                (isSynced ? vh.syncedDescription : vh.notSyncedDescription) + " " +
                vh.elementsCount.getText();

        vh.itemView.setContentDescription(folderDescription);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void setElementsCount(int elementsCount) {
        // Writes the count to the folder node rather than to this row.
        folder.count = elementsCount;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (that == this) {
            return true;
        } else if (that instanceof FolderDrawerItem) {
            final FolderDrawerItem thatfdi = (FolderDrawerItem) that;
            // Folders are equal by folder server id alone. Objects.equals also matches two null
            // ids.
            return Objects.equals(thatfdi.folder.folderEntry.serverId, folder.folderEntry.serverId);
        } else {
            return super.equals(that);
        }
    }
}
