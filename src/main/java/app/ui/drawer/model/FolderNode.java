/*
 * Tree node that wraps one folder entry plus a displayed count. As a leaf it reports no children
 * and is never expandable, so child lookup is left to subclasses such as SubFolderNode.
 */
package app.ui.drawer.model;

import app.gcs2.AppLog;
import app.tree.model.TreeNode;
import email.folders.Folder;
import email.folders.FolderManager;

import java.util.Collections;
import java.util.List;

public class FolderNode extends TreeNode {

    public final FolderManager folderKind = FolderManager.INSTANCE;
    public final Folder folderEntry;
    public int count;

    public FolderNode(FolderNode parent, Folder entry) {
        super(parent);
        this.folderEntry = entry;
        // A null entry is allowed but logged verbosely. The log names the parent folder when the
        // parent is a FolderNode with an entry, and otherwise passes null as the name.
        if(entry == null) {
            final String parentName;
            final TreeNode parentNode = this.parent;
            if(parentNode != null && parentNode instanceof FolderNode) {
                Folder parentEntry = ((FolderNode)parentNode).folderEntry;
                if(parentEntry != null) {
                    parentName = AppLog.describe(parentEntry.displayName);
                } else {
                    AppLog.logVerboseMessage(this, "sync-folders", "Empty parent folder entry, can't resolve parent name.");
                    parentName = null;
                }
            } else {
                parentName = null;
            }
            AppLog.logVerboseFormat(this, "sync-folders", "Folder node with empty folder entry (parent: %s)", parentName);
        }
        // The count starts at zero, and FolderViewHolder hides the count badge until a positive
        // value is set.
        this.count = 0;
    }

    @Override
    public List<TreeNode> loadChildren(){
        return Collections.emptyList();
    }

    @Override
    public boolean isExpandable() {
        return false;
    }
}
