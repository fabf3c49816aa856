package app.notes.list;

import b.a.drawer.DrawerEntry;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/** Filters the notes screen by the entry chosen in its drawer and shows the entry's name. */
public class DrawerSelectionListener {
    public final NotesMainActivity activity;

    public DrawerSelectionListener(NotesMainActivity activity) {
        this.activity = activity;
    }

    public void onDrawerItemSelected(DrawerEntry entry) {
        activity.setSortOrder(entry.getText(), true);
        activity.applyFilter(entry.getFilter(), entry.getValue(), entry.getDescription());
    }
}
