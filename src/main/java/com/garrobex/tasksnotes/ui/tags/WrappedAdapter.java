package com.garrobex.tasksnotes.ui.tags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import app.tags.WrappedAdapterObserver;

/**
 * A list adapter that hands every call on to the adapter it wraps and passes on that adapter's
 * change events.
 */
public class WrappedAdapter extends BaseAdapter {
	public Adapter adapter;

	public WrappedAdapter() {
	}

	public WrappedAdapter(Adapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new WrappedAdapterObserver(this));
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}
}
