package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/** Held by the notes screen's drawer for the screen it belongs to. */
public class DrawerToggleListener {
    public final NotesMainActivity activity;

    public DrawerToggleListener(NotesMainActivity activity) {
        this.activity = activity;
    }
}
