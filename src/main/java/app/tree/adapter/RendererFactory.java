/*
 * Supplies the renderer a TreeAdapter uses, with the adapter passed in as the listener.
 */
package app.tree.adapter;

import app.tree.NodeListener;
import app.tree.model.TreeNode;

public interface RendererFactory<N extends TreeNode, NC extends NodeCallbacks<N>> {
    NodeRenderer<NC, N> createRenderer(NodeListener<N> listener);
}
