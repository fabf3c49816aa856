/*
 * Runnable that restarts the folder list loader with id 435349876, using the activity as its
 * callbacks; restartLoader drops any existing loader with that id and starts a new load.
 */
package app.tasks.folders;

import androidx.loader.app.LoaderManager;

import com.garrobex.tasksnotes.ui.managefolders.FolderListActivity;

public final class LoaderStarter
implements Runnable
{
    public final FolderListActivity activity;

    public LoaderStarter(FolderListActivity folderlistactivity)
    {
        activity = folderlistactivity;
    }

    @Override
    public final void run()
    {
        LoaderManager.getInstance(activity).restartLoader(435349876, null, activity);
    }
}
