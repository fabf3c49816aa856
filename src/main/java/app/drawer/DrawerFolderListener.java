package app.drawer;

import app.tree.NodeListener;
import app.ui.drawer.model.FolderNode;

/** A tap on a folder row opens or closes the folder in the drawer. */
public class DrawerFolderListener implements NodeListener<FolderNode> {
    public final NavigationDrawer drawer;

    public DrawerFolderListener(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onNodeClick(FolderNode node) {
        String id = node.folderEntry.serverId;
        if (!drawer.expandedFolders.remove(id)) {
            drawer.expandedFolders.add(id);
        }
        drawer.refresh();
    }
}
