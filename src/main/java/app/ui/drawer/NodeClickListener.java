/*
 * Click handler that toggles a folder node's expanded state and then reports the node to an
 * optional NodeListener.
 */
package app.ui.drawer;

import android.view.View;

import app.tree.NodeListener;
import app.ui.drawer.model.FolderNode;

public final class NodeClickListener implements View.OnClickListener {

    public final FolderNode node;
    public final NodeListener callback;

    public NodeClickListener(FolderNode node, NodeListener callback) {
        this.node = node;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        final FolderNode folderNode = this.node;
        final NodeListener mCallback = this.callback;
        // Clicks on nodes that cannot expand do nothing. The state flips before the callback runs,
        // so the listener sees the new value of expanded.
        if (folderNode.isExpandable()) {
            folderNode.setExpanded(!folderNode.expanded);
            if (mCallback != null) {
                mCallback.onNodeClick(folderNode);
            }
        }
    }
}
