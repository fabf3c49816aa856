/*
 * Folder loader whose tree contains only the default syncable folder, or nothing when
 * FolderManager has none.
 */
package app.tasks.folders;

import android.content.Context;

import email.folders.FolderManager;

import java.util.List;

public final class RootFolderLoader extends FolderNodeLoader
{
    public RootFolderLoader(Context context)
    {
        super(context);
    }

    @Override
    public final void loadFolderNodes(FolderManager foldermanager, List list)
    {
        addDefaultFolder(foldermanager, list);
    }
}
