/*
 * Node callbacks for the folder tree plus setFolderSynced, which receives a folder node and the
 * checkbox's new checked state.
 */
package app.tasks.folders;

import app.tree.adapter.NodeCallbacks;
import app.ui.drawer.model.FolderNode;

public interface FolderSyncCallback
    extends NodeCallbacks<FolderNode>
{

    public abstract void setFolderSynced(FolderNode foldernode, boolean flag);
}
