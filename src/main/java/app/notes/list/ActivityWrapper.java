/*
 * Keeps one final NotesMainActivity reference and nothing else.
 */
package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public final class ActivityWrapper {

    public final NotesMainActivity activity;

    public ActivityWrapper(NotesMainActivity activity) {
        this.activity = activity;
    }

}
