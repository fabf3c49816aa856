/*
 * Click handler that closes the activity's drawer, starts FolderListActivity and records a "Folder
 * Manager" adoption event.
 */
package app.notes.list;

import android.content.Intent;
import android.view.View;

import app.artifex.AnalyticsTracker;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.tasksnotes.ui.managefolders.FolderListActivity;

public final class FolderManagerListener implements View.OnClickListener {

    /**
     * The activity whose drawer is closed and which launches the folder list.
     */
    public final NotesMainActivity activity;

    public FolderManagerListener(NotesMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NotesMainActivity activity = this.activity;

        // The drawer is closed before FolderListActivity starts.
        activity.pullSyncHandler.closeDrawer();
        activity.startActivity(new Intent(activity, FolderListActivity.class));

        AnalyticsTracker.recordAdoption("Folder Manager");
    }

}
