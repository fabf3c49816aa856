/*
 * Applies folder-list events to FolderListActivity. A sync change is set on the node's folder and
 * on the FolderManager's copy found by server id, which is then saved through the manager's store,
 * and the activity is marked as needing sync. Collapsing a node refreshes the adapter's nodes;
 * expanding does nothing.
 */
package app.tasks.folders;

import app.gcs2.AppLog;
import app.ui.drawer.model.FolderNode;

import com.garrobex.tasksnotes.ui.managefolders.FolderListActivity;

import email.folders.Folder;
import email.folders.FolderManager;

public class FolderListSyncCallback
    implements FolderSyncCallback
{
    public final FolderListActivity activity;

    public FolderListSyncCallback(FolderListActivity folderlistactivity)
    {
        activity = folderlistactivity;
    }

    @Override
    public void onNodeExpanded(FolderNode foldernode)
    {
    }

    @Override
    public void setFolderSynced(FolderNode foldernode, boolean flag)
    {
        Folder folder = foldernode.folderEntry;
        // The node's own Folder is updated too, so the row reflects the change even when the
        // manager has no matching entry.
        folder.setOverride(flag);
        FolderManager foldermanager = FolderManager.INSTANCE;
        String s = folder.serverId;
        Folder folder1 = (Folder)foldermanager.foldersById.get(s);
        if (folder1 == null)
        {
            // A missing folder is only logged; needsSync is still set below.
            AppLog.logVerboseMessage(foldermanager, "sync-folders", "setFolderSynced: folder not found");
        } else
        {
            folder1.setOverride(flag);
            ((FolderManager.FolderSqliteStore) foldermanager.store).updateFolder(folder1);
        }
        activity.needsSync = true;
    }

    @Override
    public void onNodeCollapsed(FolderNode foldernode)
    {
        activity.adapter.refreshNodes();
    }
}
