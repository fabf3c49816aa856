package app.notes.list;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.sync.SyncUtilities;

/**
 * A pull on the list asks for a sync of the current account; the sync snackbar shows its progress.
 */
public final class RefreshGestureListener implements SwipeRefreshLayout.OnRefreshListener {

    public final NotesMainActivity activity;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshGestureListener(NotesMainActivity activity, SwipeRefreshLayout refreshLayout) {
        super();
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        SyncUtilities.requestSyncForCurrentAccount();
        refreshLayout.setRefreshing(false);
    }
}
