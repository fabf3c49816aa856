/*
 * Builds the renderer for the folder-picker tree: each createRenderer call reads the sub-node
 * indentation in pixels from the context's resources and passes it, with the expand-click listener
 * and the stored server id, to a new SelectedFolderRenderer, which uses that id to mark one folder
 * as selected.
 */
package app.folder.select;

import android.content.Context;

import androidx.annotation.NonNull;

import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.adapter.NodeRenderer;
import app.tree.adapter.RendererFactory;
import app.tree.model.TreeNode;
import app.ui.drawer.model.FolderNode;

import com.garrobex.tasksnotes.ui.R;

/**
 * Factory to hold application context and create the NodeRenderer when it's needed.
 */
public final class FolderRendererFactory<N extends TreeNode, NC extends NodeCallbacks<N>> implements RendererFactory<FolderNode, NodeCallbacks<FolderNode>> {

    public final Context context;
    public final String serverId;

    public FolderRendererFactory(Context context, String serverId) {
        this.context = context;
        this.serverId = serverId;
    }

    @NonNull
    @Override
    public final NodeRenderer<NodeCallbacks<FolderNode>, FolderNode> createRenderer(@NonNull NodeListener<FolderNode> onExpandClicked) {
        // getDimensionPixelOffset truncates the dimension to whole pixels, giving an integer
        // indent per tree level.
        int nodeIndent = context.getResources().getDimensionPixelOffset(R.dimen.folderTreeView_subNodePadding);
        return new SelectedFolderRenderer(onExpandClicked, nodeIndent, serverId);
    }
}
