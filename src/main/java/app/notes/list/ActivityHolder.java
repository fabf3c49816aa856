/*
 * Wraps one NotesMainActivity in a final field and adds no behaviour.
 */
package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public final class ActivityHolder {

    public final NotesMainActivity activity;

    public ActivityHolder(NotesMainActivity activity) {
        this.activity = activity;
    }

}
