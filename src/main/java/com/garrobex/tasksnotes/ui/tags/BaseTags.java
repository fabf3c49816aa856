package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.tags.TagSpanRefreshTask;

/**
 * A tags view around one tag input.
 */
public abstract class BaseTags extends LinearLayout {
	public TagTextView tagView;

	public BaseTags(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** When focus moves the chips are redrawn for the input's width and the typed tag refiltered. */
	public void refreshFocus(boolean redraw) {
		if (redraw && tagView != null) {
			post(new TagSpanRefreshTask(tagView));
		}
	}
}
