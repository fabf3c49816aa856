/*
 * Tree adapter for the folder list: it renders nodes through a NodeRendererFactory, uses a
 * FolderViewHolder as the binder for each row, and gives each row a RowClickListener so tapping
 * the row can toggle that folder's sync state.
 */
package app.tasks.folders;

import android.content.Context;

import app.tree.adapter.NodeRendererFactory;
import app.tree.adapter.NodeViewHolder;
import app.tree.adapter.TreeAdapter;
import app.tree.binder.NodeBinder;
import app.tree.model.TreeNode;
import app.ui.drawer.model.FolderNode;

public class FolderListAdapter extends TreeAdapter
{
    public FolderListAdapter(Context context, FolderSyncCallback foldersynccallback)
    {
        super(context, foldersynccallback, new NodeRendererFactory(context));
    }

    @Override
    public NodeBinder createBinder()
    {
        return new FolderViewHolder();
    }

    @Override
    public void bindClickListener(NodeViewHolder nodeviewholder, TreeNode treenode)
    {
        // The casts assume every node is a FolderNode and every binder is a FolderViewHolder;
        // createBinder ensures the binder side.
        FolderNode foldernode = (FolderNode)(FolderNode)treenode;
        FolderViewHolder folderviewholder = (FolderViewHolder)(FolderViewHolder)nodeviewholder.binder;
        nodeviewholder.itemView.setOnClickListener(new RowClickListener(this, folderviewholder, foldernode));
    }
}
