/*
 * Builds the tree roots from the first folder in getFoldersToSync whose flagged field is set,
 * added as a FolderNode, followed by the default syncable folder from addDefaultFolder.
 */
package app.tasks.folders;

import android.content.Context;

import app.ui.drawer.model.FolderNode;

import email.folders.Folder;
import email.folders.FolderManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;

public final class SyncedFolderLoader extends FolderNodeLoader
{
    public SyncedFolderLoader(Context context)
    {
        super(context);
    }

    @Override
    public final void loadFolderNodes(FolderManager foldermanager, List list)
    {
        Collection collection = foldermanager.getFoldersToSync();
        // Assumes the collection returned is an ArrayList.
        Iterator iterator = ((ArrayList)collection).iterator();
        // First synced folder with the flag set, if any
        Folder folder;
        // Example: for folders A (not flagged) and B (flagged), the loop stops at B; if none is
        // flagged, it ends with folder null and only the default folder is added.
        do
        {
            if (!iterator.hasNext())
            {
                folder = null;
                break;
            }
            folder = (Folder)iterator.next();
        } while (!folder.flagged);
        if (folder != null)
            list.add(new FolderNode(null, folder));
        addDefaultFolder(foldermanager, list);
    }
}
