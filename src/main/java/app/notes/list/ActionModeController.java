/*
 * Starts or finishes the list's contextual action mode through the activity's
 * NoteSelectionController. It does nothing when there is no controller or no note is selected.
 */
package app.notes.list;

import android.view.ActionMode;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import app.analytics.AppUtils;

public final class ActionModeController {

    public final NotesMainActivity activity;

    public ActionModeController(NotesMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void setActionModeActive(boolean active) {
        NotesMainActivity activity = this.activity;

        NoteSelectionController selection = activity.multiSelectHandler;
        if (selection != null) {
            if (selection.selectedIds.size() > 0) {
                // When active is true, keepSelection is raised and then any running mode is
                // finished. When it is false, notifyListeners(true) runs first, so
                // SelectionModeListener already has the adapter in selection mode before the new
                // mode is started and titled.
                if (active) {
                    selection.keepSelection = true;
                    ActionMode actionMode = selection.actionMode;
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else {
                    selection.notifyListeners(true);

                    ActionMode mode = selection.activity.startActionMode(selection.actionModeCallback);
                    // The mode is stored so that a later call with active true can finish it.
                    selection.actionMode = mode;

                    selection.updateTitle();

                    AppUtils.hideKeyboard(selection.activity);

                    selection.keepSelection = false;
                }
            }
        }
    }

}
