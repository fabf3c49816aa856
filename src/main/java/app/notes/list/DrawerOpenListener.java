package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/** While the drawer is open the screen's search is off. */
public class DrawerOpenListener {
    public final NotesMainActivity activity;

    public DrawerOpenListener(NotesMainActivity activity) {
        this.activity = activity;
    }

    public void onDrawerOpened() {
        activity.updateContentEnabled();
    }
}
