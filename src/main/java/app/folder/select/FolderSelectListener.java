package app.folder.select;

import app.tree.adapter.NodeCallbacks;
import app.ui.drawer.model.FolderNode;
import email.folders.Folder;

/**
 * Listener to receive events from the folder tree when in FolderPickerDialog
 */
public final class FolderSelectListener implements NodeCallbacks<FolderNode> {

    public final FolderPickerDialog callback;

    /**
     * The dialog is kept so this listener can reach its select callback, its tree adapter and its
     * dismissal.
     */
    public FolderSelectListener(FolderPickerDialog callback) {
        this.callback = callback;
    }

    /**
     * If the folder is synced, report its server id to the dialog's callback and close the dialog.
     */
    @Override
    public void onNodeExpanded(FolderNode node) {
        Folder folderEntry = node.folderEntry;
        // Only synced folders can be picked; tapping an unsynced one leaves the dialog open.
        if (folderEntry.shouldSync()) {
            FolderSelectCallback folderSelectCallback = callback.folderSelectCallback;
            if (folderSelectCallback != null) {
                folderSelectCallback.onFolderSelected(node.folderEntry.serverId);
            }
            // Runs even when no callback is set, so the dialog always closes on a synced pick.
            callback.dismiss();
        }
    }

    /**
     * Refresh the folder tree.
     */
    @Override
    public void onNodeCollapsed(FolderNode node) {
        callback.folderTreeAdapter.refreshNodes();
    }
}
