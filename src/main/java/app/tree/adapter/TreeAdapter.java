/*
 * Shows a tree in a RecyclerView as a flat list of rows. refreshNodes flattens the roots held by
 * the expander into nodes. Each row then gets a binder from the subclass, which binds the data,
 * renders the expander and indent, and gets a click listener. Row clicks reach
 * callbacks.onNodeExpanded. onNodeClick is reached through the listener that the renderer passes
 * to binders of expandable rows: it toggles expansion, flattens again, then calls onNodeCollapsed.
 */
package app.tree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.tree.NodeListener;
import app.tree.binder.NodeBinder;
import app.tree.model.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/*
 *   This is the class that sets up our FolderTreeView row.
 *   It needs to know what the callbacks are so that it can call them.
 */
public abstract class TreeAdapter<N extends TreeNode, NC extends NodeCallbacks<N>> extends RecyclerView.Adapter implements NodeListener<N> {

    /**
     * Starts empty, so no rows appear until roots are added to the expander and refreshNodes is
     * called.
     */
    public List<TreeNode> nodes;
    public final NC callbacks;
    public final LayoutInflater inflater;
    public NodeFlattener expander = new NodeFlattener();
    public NodeRenderer<NC, N> renderer;

    public TreeAdapter(Context context, NC callbacks, RendererFactory<N, NC> factory) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callbacks = callbacks;
        nodes = new ArrayList<>();
        // The renderer gets this adapter as its node listener. onCreateViewHolder checks it is
        // non-null, because the factory may return null.
        renderer = factory.createRenderer(this);
    }

    // user click event
    @Override
    public void onNodeClick(N node) {
        // A node that is not expandable is not toggled, because setExpanded would throw
        // TreeException, but the list still refreshes and the callback still fires.
        if (node.isExpandable())
            node.setExpanded(!node.expanded);
        refreshNodes();
        if (callbacks != null)
            callbacks.onNodeCollapsed(node);
    }

    /*
     * Re-flattens the tree into the visible rows and refreshes the view.
     */
    public void refreshNodes(){
        nodes = expander.flatten();
        // The new flattening gives no per-row changes, so every row is rebound.
        notifyDataSetChanged();
    }

    public abstract NodeBinder<N, NC> createBinder();

    // setup click listener
    public void bindClickListener(NodeViewHolder<N,NC> holder, final N node) {
        holder.itemView.setOnClickListener(new NodeClickListener(TreeAdapter.this, node));
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NodeViewHolder<N,NC> nodeViewHolder = (NodeViewHolder<N, NC>) holder;
        NodeBinder<N, NC> binder = nodeViewHolder.binder;

        // get node and bind data
        TreeNode node = nodes.get(position);
        if (node != null) {
            binder.bindData((N)node, callbacks);
            renderer.render((N)node, binder, nodeViewHolder.itemView);
            // The listener is replaced on every bind, so a recycled row always reports the node
            // now at its position.
            bindClickListener(nodeViewHolder, (N)node);
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Objects.requireNonNull(renderer, "forgot to init");
        NodeBinder<N, NC> binder = createBinder();
        View view = inflater.inflate(binder.getLayoutId(), parent, false);
        return new NodeViewHolder<>(view, binder);
    }
}
