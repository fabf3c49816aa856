/*
 * Toast-bar operation that carries the main activity and the ids of the notes it applies to, as
 * given by its creator.
 */
package app.notes.list;

import com.garrobex.common.ui.content.ActionableToastBar;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public final class UndoToastListener implements ActionableToastBar.ToastOperation {

    public final NotesMainActivity activity;
    public final Long[] noteIds;

    public UndoToastListener(NotesMainActivity activity, Long[] noteIds) {
        super();
        this.activity = activity;
        this.noteIds = noteIds;
    }

}
