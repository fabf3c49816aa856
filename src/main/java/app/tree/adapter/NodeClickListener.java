/*
 * Forwards a row click to the adapter's callbacks.onNodeExpanded, if callbacks are set. It never
 * toggles expansion itself, unlike TreeAdapter.onNodeClick.
 */
package app.tree.adapter;

import android.view.View;

import app.tree.model.TreeNode;

public final class NodeClickListener implements View.OnClickListener {
    public final TreeAdapter adapter;
    public final TreeNode node;

    public NodeClickListener(TreeAdapter adapter, TreeNode node) {
        this.adapter = adapter;
        this.node = node;
    }

    /*
     * Here is the click logic when used in a RecyclerView
     */
    @Override
    public final void onClick(View v) {
        TreeAdapter adapter1 = adapter;
        TreeNode node1 = node;
        if (adapter1.callbacks != null) {
            adapter1.callbacks.onNodeExpanded(node1);
        }
    }
}
