package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row that holds a tag input; it redraws its state when the focus in its window moves.
 */
public class BaseTags extends LinearLayout {

	public BaseTags(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void refreshFocus(boolean refresh) {
		if (refresh) {
			refreshDrawableState();
		}
	}
}
