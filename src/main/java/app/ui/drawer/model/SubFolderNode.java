/*
 * Folder node whose children are the folders indexed under its server id in the FolderManager
 * instance. Both expandability and child creation come from that list.
 */
package app.ui.drawer.model;

import app.tree.model.TreeNode;
import email.folders.Folder;
import email.folders.FolderNameComparator;
import email.folders.MultiValueIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubFolderNode extends FolderNode {
    public List<Folder> children2;

    public SubFolderNode(SubFolderNode parent, Folder entry) {
        super(parent, entry);
        Folder fullEntry = this.folderEntry;
        if(fullEntry != null) {
            MultiValueIndex<Folder> foldersByParent = this.folderKind.foldersByParent;
            // The list from the index is sorted in place by FolderNameComparator when it holds two
            // or more entries; a null entry gets an empty list instead.
            this.children2 = foldersByParent.index.get(fullEntry.serverId);
            if(this.children2.size() > 1) {
                Collections.sort(this.children2, new FolderNameComparator());
            }
        } else {
            this.children2 = Collections.emptyList();
        }
    }

    @Override
    public boolean isExpandable() {
        return !this.children2.isEmpty();
    }

    @Override
    public List<TreeNode> loadChildren() {
        ArrayList<TreeNode> res = new ArrayList<>();

        for (Folder entry : this.children2) {
            // Fresh child nodes are created on every call, and each one looks up its own children
            // in turn.
            res.add(new SubFolderNode(this, entry));
        }
        return res;
    }
}
