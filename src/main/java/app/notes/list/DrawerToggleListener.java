package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/** Once the drawer is closed the screen's search is on again. */
public class DrawerToggleListener {
    public final NotesMainActivity activity;

    public DrawerToggleListener(NotesMainActivity activity) {
        this.activity = activity;
    }

    public void onDrawerClosed() {
        activity.updateContentEnabled();
    }
}
