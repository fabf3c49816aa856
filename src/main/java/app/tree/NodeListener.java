package app.tree;

import app.tree.model.TreeNode;

/**
 * A listener which can be notified of a node click
 * @param <N> the node type
 */
public interface NodeListener<N extends TreeNode> {
    /**
     * Invoked with the node whose expander was tapped; TreeAdapter implements it to toggle and
     * refresh.
     */
    void onNodeClick(N node);
}
