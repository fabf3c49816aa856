/*
 * Specialises the node renderer for folder nodes, passing the listener and indent padding to the
 * parent and adding no behaviour of its own.
 */
package b.a.drawer;

import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.adapter.NodeRenderer;
import app.ui.drawer.model.FolderNode;

public class FolderItemDisplay extends NodeRenderer<NodeCallbacks<FolderNode>, FolderNode> {

    /**
     * Creates a new Item Display
     */
    public FolderItemDisplay (NodeListener<FolderNode> nodeListener, int indentPadding) {
        super(nodeListener, indentPadding);
    }
}
