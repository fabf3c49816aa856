/*
 * Passes counts, items and ids through to the adapter it wraps.
 */
package com.garrobex.tasksnotes.ui.tags;

import android.widget.Adapter;
import android.widget.BaseAdapter;

import app.tags.WrappedAdapterObserver;

/**
 * An adapter over another one, passing on its items and its data changes.
 */
public abstract class WrappedAdapter extends BaseAdapter {
	public Adapter adapter;

	public WrappedAdapter() {
	}

	public WrappedAdapter(Adapter adapter) {
		this.adapter = adapter;
		// The observer carries the wrapped adapter's data changes on to this one.
		adapter.registerDataSetObserver(new WrappedAdapterObserver(this));
	}

	@Override
	public int getCount() {
		// After the no-argument constructor the adapter is null and the count is 0; getItem and
		// getItemId need it set.
		return adapter != null ? adapter.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}
}
