package app.tree.binder;

import android.view.View;

import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.model.TreeNode;

/*
 *
 * This is our implementation of the binder, every type of binder
 * must have the following implementation
 */
public interface NodeBinder<N extends TreeNode, NC extends NodeCallbacks<N>> {

    /**
     * Row layout inflated for each new holder.
     */
    int getLayoutId();

    /**
     * Called once per holder before any bind; store view references here.
     */
    void initView(View view);
    /*
     * Binds the node's data to the row's UI.
     */
    void bindData(N node, NC callbacks);

    /**
     * Listener is null for leaf rows; it must not be called then.
     */
    void bindHierarchy(NodeListener<N> callbacks, N node);

    void showExpander();

    void hideExpander();

    void showExpandedIcon();

    void showCollapsedIcon();
}
