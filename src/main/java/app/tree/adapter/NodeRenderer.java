package app.tree.adapter;

import android.view.View;

import app.tree.NodeListener;
import app.tree.binder.NodeBinder;
import app.tree.model.TreeNode;

/**
 * Applies expander state, hierarchy listener and depth indent to a bound row.
 */
public class NodeRenderer<NC extends NodeCallbacks<N>, N extends TreeNode> {

    public NodeListener<N> tree;
    //our custom indent for TreeNode (horizontal padding per node level)
    public int indentPadding;

    public NodeRenderer(NodeListener<N> tree, int indentPadding) {
        this.tree = tree;
        this.indentPadding = indentPadding;
    }

    /**
     * Renders the node in the RecyclerView.
     * @param node The TreeNode
     * @param binder This is the user defined binder which is used for controlling its own UI (such as icons, text, etc..)
     * @param rowView The entire row
     */
    public void render(N node, NodeBinder<N, NC> binder,  View rowView) {

        // expandable
        if (node.isExpandable()) {
            binder.showExpander();
            if (node.expanded)
                binder.showExpandedIcon();
            else
                binder.showCollapsedIcon();
            // Only expandable rows get the listener, so only they can report an expander tap.
            binder.bindHierarchy(tree, node);
        } else {
            binder.hideExpander();
            // Leaf rows get null; the binder has nothing to call for them.
            binder.bindHierarchy(null, node);
        }

        // padding
        int calculatedPadding = Math.min(node.depth, 6) * indentPadding;
        // Depth is capped at 6 levels, e.g. step 24px at depth 9 gives 6 * 24 = 144px. Deeper rows
        // stay at that indent.
        rowView.setPadding(calculatedPadding, 0, 0, 0);
    }
}
