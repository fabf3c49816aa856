/*
 * Keeps an EnhancedListView's isSwiping flag in step with the scroll state: true only while the
 * user drags the list by touch, false when idle or flinging. Per-frame scroll positions are
 * ignored.
 */
package app.ui.listview;

import android.widget.AbsListView;

import com.garrobex.tasksnotes.ui.listview.EnhancedListView;

/**
 * The listener that tracks whether the list is being scrolled by touch.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    public final EnhancedListView listView;

    public ListScrollListener(EnhancedListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.isSwiping = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
}
