package app.notes.list;

import android.view.View;
import android.widget.ListView;

import app.drawer.NavigationDrawer;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import email.folders.Folder;
import email.folders.FolderManager;

// Refreshes the drawer and re-applies the folder filter: if the filtered folder is gone, the entry at
// position 1 of the folder list is clicked, otherwise the shown folder name is updated.
public class FolderIdRestorer implements Runnable {

    public final NotesMainActivity activity;

    public FolderIdRestorer(NotesMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The drawer is refreshed before the folder lookup, so the fallback click acts on the
        // refreshed list.
        activity.pullSyncHandler.refresh();

        // Check folder id value
        if (activity.filterType != null && activity.filterType.equals("folderId")) {
            // Other filter types and a null folder id leave the view untouched.
            NavigationDrawer drawer = activity.pullSyncHandler;
            if (activity.filterValue != null) {
                // The filtered folder may no longer exist.
                Folder f = FolderManager.INSTANCE.foldersById.get(activity.filterValue);
                if (f == null) {
                    ListView folderList = drawer.listView;
                    // Fall back to the entry at position 1.
                    View firstVisibleView = folderList.getAdapter().getView(1, null, null);
                    folderList.performItemClick(firstVisibleView, 1, folderList.getAdapter().getItemId(1));
                } else {
                    String name = f.displayName;
                    // Update the action bar item to show the folder name.
                    if (activity.sortOrderTitle != null && !activity.sortOrderTitle.equals(name)) {
                        activity.sortOrderTitle = name;
                        activity.sortAdapter.setHeaderText(activity.sortOrderTitle);
                        activity.sortAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
