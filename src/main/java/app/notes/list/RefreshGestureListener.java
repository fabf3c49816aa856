package app.notes.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/**
 * Holds the activity and the swipe layout; no refresh handling is declared here.
 */
public final class RefreshGestureListener implements SwipeRefreshLayout.OnRefreshListener {

    public final NotesMainActivity activity;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshGestureListener(NotesMainActivity activity, SwipeRefreshLayout refreshLayout) {
        super();
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

}
