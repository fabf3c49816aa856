/*
 * Binds one folder row. initView finds the row's views and loads four description strings, so it
 * must run before any other method here. bindData shows the folder name, icon and sync checkbox
 * and attaches a SyncCheckboxListener; bindHierarchy wires the arrow to an ExpandArrowListener.
 * The arrow icon and its description switch between collapsed and expanded, and updateDescription
 * rebuilds the row's accessibility text from the name and sync state.
 */
package app.tasks.folders;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.tree.adapter.NodeCallbacks;
import app.tree.binder.NodeBinder;
import app.tree.NodeListener;
import app.tree.model.TreeNode;
import app.ui.drawer.model.FolderNode;

import com.garrobex.tasksnotes.ui.R;

public class FolderViewHolder
    implements NodeBinder
{
    public View itemView;
    public ImageView icon;
    public TextView nameText;
    public ImageView arrow;
    /**
     * Set on the arrow while the node is expanded.
     */
    public String closeDescription;
    /**
     * Set on the arrow while the node is collapsed.
     */
    public String openDescription;
    public String syncedDescription;
    public String notSyncedDescription;
    public CheckBox syncCheckbox;

    @Override
    public void showCollapsedIcon()
    {
        arrow.setImageResource(R.drawable.commonui_collapsed);
        arrow.setContentDescription(openDescription);
    }

    @Override
    public void hideExpander()
    {
        // INVISIBLE keeps the arrow's space in the layout, so names stay aligned with rows that
        // show an arrow.
        arrow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showExpander()
    {
        arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExpandedIcon()
    {
        arrow.setImageResource(R.drawable.commonui_expanded);
        arrow.setContentDescription(closeDescription);
    }

    @Override
    public void bindData(TreeNode treenode, NodeCallbacks nodecallbacks)
    {
        FolderNode foldernode = (FolderNode)(FolderNode)treenode;
        FolderSyncCallback foldersynccallback = (FolderSyncCallback)(FolderSyncCallback)nodecallbacks;
        // A node without a folder entry leaves whatever the row showed before.
        if (foldernode.folderEntry != null)
        {
            icon.setImageResource(R.drawable.commonui_ic_folder_grey_24dp);
            nameText.setText(foldernode.folderEntry.displayName);
            syncCheckbox.setChecked(foldernode.folderEntry.shouldSync());
            syncCheckbox.setOnClickListener(new SyncCheckboxListener(this, foldersynccallback, foldernode));
            CheckBox checkbox = syncCheckbox;
            boolean flag;
            // The checkbox is enabled only for a folder that is neither detached nor flagged, the
            // same rule RowClickListener applies before toggling.
            if (!foldernode.folderEntry.isDetached() && !foldernode.folderEntry.flagged)
                flag = true;
            else
                flag = false;
            checkbox.setEnabled(flag);
            // Runs after setChecked so the description matches the new state.
            updateDescription();
        }
    }

    @Override
    public int getLayoutId()
    {
        return (int)(R.layout.commonui_sync_folder_item);
    }

    @Override
    public void bindHierarchy(NodeListener nodelistener, TreeNode treenode)
    {
        FolderNode foldernode = (FolderNode)(FolderNode)treenode;
        arrow.setOnClickListener(new ExpandArrowListener(nodelistener, foldernode));
    }

    @Override
    public void initView(View view)
    {
        itemView = view;
        icon = (ImageView)view.findViewById(R.id.itemNodeRow_folderIcon);
        nameText = (TextView)view.findViewById(R.id.itemNodeRow_nodeName);
        arrow = (ImageView)view.findViewById(R.id.itemNodeRow_arrowIcon);
        syncCheckbox = (CheckBox)view.findViewById(R.id.itemNodeRow_syncCheckbox);
        Context context = view.getContext();
        closeDescription = context.getString(R.string.commonui_close_folder);
        openDescription = context.getString(R.string.commonui_open_folder);
        syncedDescription = context.getString(R.string.commonui_folder_synced);
        notSyncedDescription = context.getString(R.string.commonui_folder_not_synced);
    }

    public final void updateDescription()
    {
        StringBuilder stringbuilder = new StringBuilder();
        // Example: a row named Work with the box checked gets "Work " followed by the synced
        // string.
        stringbuilder.append(nameText.getText());
        stringbuilder.append(" ");
        String s;
        if (syncCheckbox.isChecked())
            s = syncedDescription;
        else
            s = notSyncedDescription;
        stringbuilder.append(s);
        itemView.setContentDescription(stringbuilder.toString());
    }
}
