/*
 * Tree flattener that opens the branches belonging to a chosen set of folder server ids.
 */
package app.ui.drawer;

import app.tree.adapter.NodeFlattener;
import app.tree.model.TreeNode;
import app.ui.drawer.model.FolderNode;
import email.folders.FolderManager;

import java.util.List;
import java.util.Set;

public class SyncFolderSelector extends NodeFlattener {

    public final FolderManager folderKind = FolderManager.INSTANCE;
    /**
     * This set must be assigned before selectMatching runs; it is checked against each folder's
     * serverId.
     */
    public Set<String> folderIds;

    // Expands every expandable node whose folder id is selected, descending into its children.
    public final void selectMatching(List<TreeNode> nodes) {
        if (nodes != null) {
            for (TreeNode t : nodes) {
                final FolderNode node = (FolderNode)t;
                if(node.isExpandable()) {
                    final String entityId = node.folderEntry.serverId;
                    // Only selected, expandable nodes are opened and searched further, so a
                    // selected folder under an unselected parent stays closed.
                    if (this.folderIds.contains(entityId)) {
                        node.setExpanded(true);
                        this.selectMatching(node.children);
                    }
                }
            }
        }
    }
}
