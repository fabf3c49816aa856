package app.tree.adapter;

import app.tree.model.TreeNode;

/**
 * Row events reported by the adapter to the host.
 */
public interface NodeCallbacks<N extends TreeNode> {

    /**
     * Callback invoked when the node's row is clicked
     * @param node the node that was clicked
     */
    void onNodeExpanded(N node);

    /**
     * Callback invoked after the node's expanded state has been toggled
     * @param node the node that was clicked
     */
    void onNodeCollapsed(N node);
}
