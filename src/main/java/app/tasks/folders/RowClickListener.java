/*
 * Handles a tap anywhere on a folder row. For a folder that is neither detached nor flagged, it
 * flips the checkbox, refreshes the row description and reports the new state to the adapter's
 * callbacks. Whenever callbacks exist, it then calls onNodeExpanded, even for rows that could not
 * be toggled.
 */
package app.tasks.folders;

import android.view.View;

import app.ui.drawer.model.FolderNode;

import email.folders.Folder;

public final class RowClickListener
    implements android.view.View.OnClickListener
{
    public final FolderListAdapter adapter;
    public final FolderViewHolder holder;
    public final FolderNode folder;

    public RowClickListener(FolderListAdapter folderlistadapter, FolderViewHolder folderviewholder, FolderNode foldernode)
    {
        adapter = folderlistadapter;
        holder = folderviewholder;
        folder = foldernode;
    }

    @Override
    public final void onClick(View view)
    {
        FolderListAdapter folderlistadapter = adapter;
        FolderViewHolder folderviewholder = holder;
        FolderNode foldernode = folder;
        FolderSyncCallback foldersynccallback = (FolderSyncCallback)(FolderSyncCallback)folderlistadapter.callbacks;
        Folder folder1 = foldernode.folderEntry;
        // Toggle sync only for folders that can be changed
        if (folder1 != null && !folder1.isDetached() && !folder1.flagged)
        {
            // XOR with true inverts, so a checked box becomes unchecked and setFolderSynced then
            // receives false.
            folderviewholder.syncCheckbox.setChecked(folderviewholder.syncCheckbox.isChecked() ^ true);
            folderviewholder.updateDescription();
            if (foldersynccallback != null)
                foldersynccallback.setFolderSynced(foldernode, folderviewholder.syncCheckbox.isChecked());
        }
        // In FolderListSyncCallback, onNodeExpanded does nothing.
        if (folderlistadapter.callbacks != null)
        {
            FolderSyncCallback foldersynccallback1 = (FolderSyncCallback)(FolderSyncCallback)folderlistadapter.callbacks;
            foldersynccallback1.onNodeExpanded(foldernode);
        }
    }
}
