/*
 * Listens for FolderManager folder changes and posts a LoaderStarter to the main looper, so the
 * folder list loader restarts there whichever thread delivered the callback.
 */
package app.tasks.folders;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.tasksnotes.ui.managefolders.FolderListActivity;

import email.folders.FolderManager;

public final class FolderSyncListener
    implements FolderManager.FolderListener
{
    public final FolderListActivity activity;

    public FolderSyncListener(FolderListActivity folderlistactivity)
    {
        activity = folderlistactivity;
    }

    @Override
    public final void onFoldersChanged()
    {
        // Reload on the main thread
        (new Handler(Looper.getMainLooper())).post(new LoaderStarter(activity));
    }
}
