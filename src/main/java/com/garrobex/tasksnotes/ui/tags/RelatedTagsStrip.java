/*
 * Horizontal row that shows views from an Adapter, keeping at most maxTagCount of them. setAdapter
 * moves the data observer to the new adapter and rebuilds. A change rebuilds the row and an
 * invalidation clears it. onMeasure then drops children that did not fit.
 */
package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.garrobex.tasksnotes.ui.R;

public class RelatedTagsStrip extends LinearLayout {

	public static final int ZERO_INDEX = 0;

	public Adapter adapter = null;

	public DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			rebuildTags();
		}

		@Override
		public void onInvalidated() {
			removeAllViews();
		}

	};

	public int maxTagCount;

	public RelatedTagsStrip(Context context, AttributeSet attrs) {
		this(context, attrs, ZERO_INDEX);
	}

	public RelatedTagsStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Resources r = context.getResources();
		// setMaxTagCount only stores the value; it takes effect at the next rebuild or measure.
		maxTagCount = r.getInteger(R.integer.tasksnotesui_tags_related_tags_strip_default_max_count);

		getRootView().setBackgroundResource(R.drawable.tasksnotesui_related_tags_strip_background);
		setOrientation(LinearLayout.HORIZONTAL);
		setPaddingRelative((int) (r.getDimension(R.dimen.tasksnotesui_tags_related_tags_strip_start_padding)), ZERO_INDEX, ZERO_INDEX, ZERO_INDEX);
	}

	public final void rebuildTags() {
		removeAllViews();

		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView runs for every position, even past the limit, and always gets a null
				// convertView, so each rebuild makes new views.
				View v = adapter.getView(i, null, RelatedTagsStrip.this);
				if (getChildCount() < maxTagCount) {
					addView(v);
				}
			}
		}
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getMaxTagCount() {
		return maxTagCount;
	}

	public int getTagCount() {
		return getChildCount();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		boolean deleteExtra = false;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			// A child measured too small means the strip has run out of room
			deleteExtra = (child.getMeasuredState() & View.MEASURED_STATE_TOO_SMALL) == View.MEASURED_STATE_TOO_SMALL;

			// A child stays only while it fits and its index is under the limit; otherwise it and
			// every later child are removed. With a limit of 3 and 5 children that fit, i reaches
			// 3 and indexes 3 and 4 go.
			if (!deleteExtra && ((i < maxTagCount))) {
				continue;
			}

			for (int j = i; j < count; j++) {
				// Index i is removed each time because later children shift down into it.
				removeView(getChildAt(i));
			}

			break;
		}

	}

	public void setAdapter(Adapter adapter) {
		// The old adapter is unregistered first so its changes no longer rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}

		this.adapter = adapter;

		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
			rebuildTags();
		} else {
			removeAllViews();
		}

	}

	public void setMaxTagCount(int maxTagCount) {
		this.maxTagCount = maxTagCount;
	}

}
