/*
 * Runnable used after notes are deleted from the main list. It hides the current toast, reloads
 * the notes query with the given ids excluded, then shows a toast built from the given config with
 * the given operation attached.
 */
package app.notes.list;

import com.garrobex.common.ui.content.ActionableToastBar;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import app.artifex.AnalyticsTracker;

public final class DeleteNotesTask implements Runnable {

    public final NotesMainActivity activity;
    public final Long[] noteIds;
    public final ActionableToastBar.ToastConfig toastBar;
    public final ActionableToastBar.ToastOperation undoListener;

    public DeleteNotesTask(NotesMainActivity activity, Long[] ids, ActionableToastBar.ToastConfig toastBar, ActionableToastBar.ToastOperation undoListener) {
        super();
        this.activity = activity;
        this.noteIds = ids;
        this.toastBar = toastBar;
        this.undoListener = undoListener;
    }

    @Override
    public final void run() {
        NotesMainActivity activity = this.activity;
        Long[] noteIds = this.noteIds;
        ActionableToastBar.ToastConfig toastBar = this.toastBar;
        ActionableToastBar.ToastOperation undoListener = this.undoListener;

        activity.toastBar.dismiss(false, 4);

        // reload the list only when the deleted ids differ from the current query
        NoteListQuery query = activity.queryBuilder;
        // A query that has not started yet always takes the ids and reloads. A started query
        // reloads only when its excludedIds differ, and the comparison is null-safe.
        if (!query.started
                || !AppHelpers.equalsNullSafe(query.excludedIds, noteIds)) {

            query.excludedIds = noteIds;
            query.reloadLoader();
        }

        // undoListener becomes the operation attached to the shown toast.
        activity.toastBar.show(toastBar, 15000L, true, undoListener);

        AnalyticsTracker.recordAdoption("Delete Note in Main View");
    }

}
