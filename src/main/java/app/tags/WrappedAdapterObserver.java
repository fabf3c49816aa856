/*
 * Forwards change and invalidation events from an observed data source to the wrapped adapter, so
 * that adapter's own observers hear about them in turn.
 */
package app.tags;

import android.database.DataSetObserver;

import com.garrobex.tasksnotes.ui.tags.WrappedAdapter;

public class WrappedAdapterObserver extends DataSetObserver {
    public final WrappedAdapter adapter;

    public WrappedAdapterObserver(WrappedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
