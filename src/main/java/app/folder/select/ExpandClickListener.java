package app.folder.select;

import android.view.View;

import app.tree.NodeListener;
import app.ui.drawer.model.FolderNode;

/**
 * Click listener to attach to the expanded icon.
 * Each click on the icon will collapse or expand the node.
 */
public final class ExpandClickListener implements View.OnClickListener {
    /**
     * The node is fixed at construction; bindHierarchy makes a new listener on each bind.
     */
    public final NodeListener<FolderNode> onExpandClicked;
    public final FolderNode node;

    public ExpandClickListener(NodeListener<FolderNode> onExpandClicked,
                               FolderNode node) {
        this.onExpandClicked = onExpandClicked;
        this.node = node;
    }

    @Override
    public final void onClick(View view) {
        // A null listener turns the click into a no-op.
        if (onExpandClicked != null) {
            onExpandClicked.onNodeClick(node);
        }
    }
}
