/*
 * Holds a row view and its binder. The binder's initView runs once here, so view setup happens per
 * holder and not on each bind.
 */
package app.tree.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.tree.binder.NodeBinder;
import app.tree.model.TreeNode;

public class NodeViewHolder<N extends TreeNode, NC extends NodeCallbacks<N>> extends RecyclerView.ViewHolder {

    public NodeBinder<N, NC> binder;

    public NodeViewHolder(View itemView, NodeBinder<N, NC> binder ) {
        super(itemView);
        this.binder = binder;
        binder.initView(itemView);
    }
}
