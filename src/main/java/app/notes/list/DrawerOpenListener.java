package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/** Held by the notes screen's drawer for the screen it belongs to. */
public class DrawerOpenListener {
    public final NotesMainActivity activity;

    public DrawerOpenListener(NotesMainActivity activity) {
        this.activity = activity;
    }
}
