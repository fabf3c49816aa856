/*
 * Click handler for the sync checkbox itself: the CheckBox has already changed state when onClick
 * runs, so it only refreshes the row description and reports the current state. It has no detached
 * or flagged check; a checkbox disabled in bindData does not receive clicks.
 */
package app.tasks.folders;

import android.view.View;

import app.ui.drawer.model.FolderNode;

public final class SyncCheckboxListener
    implements android.view.View.OnClickListener
{
    public final FolderViewHolder holder;
    public final FolderSyncCallback callback;
    public final FolderNode folder;

    @Override
    public final void onClick(View view)
    {
        FolderViewHolder folderviewholder = holder;
        FolderSyncCallback foldersynccallback = callback;
        FolderNode foldernode = folder;
        folderviewholder.updateDescription();
        if (foldersynccallback != null)
            foldersynccallback.setFolderSynced(foldernode, folderviewholder.syncCheckbox.isChecked());
    }

    public SyncCheckboxListener(FolderViewHolder folderviewholder, FolderSyncCallback foldersynccallback, FolderNode foldernode)
    {
        holder = folderviewholder;
        callback = foldersynccallback;
        folder = foldernode;
    }
}
