/*
 * Builds each NodeRenderer with an indent per level taken from the subNodePadding dimension in
 * whole pixels, reading resources on every createRenderer call.
 */
package app.tree.adapter;

import android.content.Context;

import com.garrobex.foldertreeview.R;

import app.tree.NodeListener;
import app.tree.model.TreeNode;

public class NodeRendererFactory<N extends TreeNode, NC extends NodeCallbacks<N>> implements RendererFactory<N, NC>{

    public Context context;

    public NodeRendererFactory(Context context) {
        this.context = context;
    }

    @Override
    public NodeRenderer<NC, N> createRenderer(NodeListener<N> listener) {
        int indentPadding = context.getResources().getDimensionPixelOffset(R.dimen.folderTreeView_subNodePadding);
        return new NodeRenderer<>(listener, indentPadding);
    }
}
