/*
 * Binds one folder row in a drawer tree view. The constructor reads localized descriptions and
 * theme colors from the Context once. initView then caches the row's child views, and it must run
 * before any other method, because the expander, icon and bind methods all use those fields.
 * bindData passes the node to bindFolder, which fills in the name and count. bindHierarchy wires
 * the arrow so a tap toggles expansion through a NodeClickListener.
 */
package app.ui.drawer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.notes.list.AppHelpers;
import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.binder.NodeBinder;
import app.tree.model.TreeNode;
import app.ui.drawer.model.FolderNode;
import email.folders.Folder;

import com.garrobex.common.ui.R;

public class FolderViewHolder implements NodeBinder {
    public final String closeDescription;
    public final String openDescription;
    public final String syncedDescription;
    public final String notSyncedDescription;

    public final int selectedTextColor;
    public final int textColor;
    public final int secondaryTextColor;

    public TextView nodeName;
    public TextView elementsCount;
    public ImageView arrowIcon;
    public ImageView folderIcon;
    public ImageView folderSyncIcon;
    public View itemView;

    public FolderViewHolder(Context c) {
        closeDescription = c.getString(R.string.commonui_close_folder);
        openDescription = c.getString(R.string.commonui_open_folder);
        syncedDescription = c.getString(R.string.commonui_folder_synced);
        notSyncedDescription = c.getString(R.string.commonui_folder_not_synced);
        this.selectedTextColor = AppHelpers.resolveThemeColor(
          c,
          R.attr.colorCommonTextSelected
        );
        this.textColor = AppHelpers.resolveThemeColor(c, R.attr.colorCommonText);
        this.secondaryTextColor = AppHelpers.resolveThemeColor(
          c,
          R.attr.colorCommonTextSecondary
        );
    }

    @Override
    public void showExpander() {
        arrowIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideExpander() {
        // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
        arrowIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindData(TreeNode data, NodeCallbacks cb) {
        // A TreeNode that is not a FolderNode fails here with ClassCastException, and the
        // callbacks argument is not used.
        final FolderNode node = (FolderNode) data;
        this.bindFolder(node);
    }

    @Override
    public int getLayoutId() {
        return R.layout.commonui_drawer_folder;
    }

    @Override
    public void initView(View v) {
        folderIcon = (ImageView)v.findViewById(R.id.itemNodeRow_folderIcon);
        folderSyncIcon = (ImageView)v.findViewById(R.id.itemNodeRow_folderSyncIcon);
        nodeName = (TextView) v.findViewById(R.id.itemNodeRow_nodeName);
        elementsCount = (TextView) v.findViewById(R.id.itemNodeRow_elementsCount);
        arrowIcon = (ImageView) v.findViewById(R.id.itemNodeRow_arrowIcon);
        itemView = v;
    }

    @Override
    public void showCollapsedIcon() {
        arrowIcon.setImageResource(R.drawable.commonui_collapsed);
        // The collapsed arrow is described by what a tap does, which is open the folder;
        // showExpandedIcon uses the closing text.
        arrowIcon.setContentDescription(openDescription);
    }

    @Override
    public void bindHierarchy(NodeListener callback, TreeNode node) {
        NodeClickListener mCallback =
                        new NodeClickListener((FolderNode) node, callback);
        // Only the arrow reacts to expansion clicks, and each rebind replaces the previous
        // listener with a new one.
        arrowIcon.setOnClickListener(mCallback);
    }

    @Override
    public void showExpandedIcon() {
        arrowIcon.setImageResource(R.drawable.commonui_expanded);
        arrowIcon.setContentDescription(closeDescription);
    }

    public void bindFolder(FolderNode folder) {
        final Folder entry = folder.folderEntry;
        // With no folder entry nothing is updated, so a reused row keeps the name and count it
        // showed before.
        if(entry != null) {
            nodeName.setText(entry.displayName);
            int count = folder.count;
            // The count shows only when it is positive and the folder syncs. For example, a count
            // of 3 on a folder that does not sync hides the badge with GONE, which frees its
            // space.
            if(count > 0 && entry.shouldSync()) {
                elementsCount.setVisibility(View.VISIBLE);
                elementsCount.setText(Integer.toString(count));
            } else {
                elementsCount.setVisibility(View.GONE);
            }
        }
    }
}
