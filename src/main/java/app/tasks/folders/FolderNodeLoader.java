/*
 * Background loader for the folder tree: a subclass fills the list of root nodes through
 * loadFolderNodes, and the result is wrapped in a NodeFlattener with every node expanded.
 * addDefaultFolder appends the manager's syncable folder as a SubFolderNode when there is one.
 */
package app.tasks.folders;

import android.content.Context;

import b.a.loader.ResultLoader;
import app.tree.adapter.NodeFlattener;
import app.ui.drawer.model.SubFolderNode;

import email.folders.Folder;
import email.folders.FolderManager;

import java.util.ArrayList;
import java.util.List;

public abstract class FolderNodeLoader extends ResultLoader<NodeFlattener>
{

    public FolderNodeLoader(Context context)
    {
        super(context);
    }

    public abstract void loadFolderNodes(FolderManager foldermanager, List list);

    @Override
    public NodeFlattener loadInBackground()
    {
        FolderManager foldermanager = FolderManager.INSTANCE;
        ArrayList arraylist = new ArrayList();
        loadFolderNodes(foldermanager, arraylist);
        NodeFlattener nodeflattener = new NodeFlattener();
        nodeflattener.roots = arraylist;
        nodeflattener.expandAll(arraylist);
        return nodeflattener;
    }

    public final void addDefaultFolder(FolderManager foldermanager, List list)
    {
        Folder folder = foldermanager.findSyncableFolder();
        // When there is no syncable folder, nothing is added.
        if (folder != null)
            list.add(new SubFolderNode(null, folder));
    }
}
