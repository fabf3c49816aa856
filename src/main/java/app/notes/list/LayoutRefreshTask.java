/*
 * Runnable that makes the activity's RecyclerView run a new layout pass through requestLayout and
 * redraw through invalidate.
 */
package app.notes.list;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public final class LayoutRefreshTask implements Runnable {

    public final NotesMainActivity activity;

    public LayoutRefreshTask(NotesMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        NotesMainActivity activity = this.activity;
        activity.recyclerView.requestLayout();
        activity.recyclerView.invalidate();
    }

}
