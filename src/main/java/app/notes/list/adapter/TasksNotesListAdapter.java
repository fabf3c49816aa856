package app.notes.list.adapter;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import app.drawer.ActivityDrawerBase;
import b.a.drawer.DrawerEntry;
import b.a.drawer.DrawerSection;
import b.a.drawer.UserDetails;
import app.notes.list.adapter.icons.TaskIconsAdapter;

import com.garrobex.tasksnotes.ui.TasksNotesActivity;

import java.util.ArrayList;
import java.util.List;

public class TasksNotesListAdapter extends ActivityDrawerBase {
    public ImageView iconView;
    public TextView titleView;

    public TasksNotesListAdapter(TasksNotesActivity tasksNotesActivity,
                                 DrawerSection section,
                                 UserDetails userDetails) {
        // A fresh AppContentResolver built from the same activity is passed as the drawer marker.
        super(tasksNotesActivity, section, userDetails, new AppContentResolver(tasksNotesActivity));
    }

    @Override
    public Loader<List<DrawerEntry>> onCreateLoader(int id, Bundle args) {
        // Every call creates a new loader, whatever the id and args. The expanded sections and
        // folders are copied, so the loader does not share the drawer's set.
        return new TaskIconsAdapter(context, drawerMarker, new ArrayList<>(expandedFolders), folderDisplay);
    }
}
