/*
 * Search bar for the launchpad's apps list. Typing switches the apps adapter's filter between the
 * activity's section filter and its text filter, and clearing returns the launchpad to NORMAL
 * mode. The clear button follows focus, and a first tap on the field reports a search click.
 * Touches outside the bar, or accessibility focus leaving it, clear the search. The text watcher
 * needs queryTextListener to be a SearchViewListener, and clearing reaches the LaunchPadActivity
 * only when closeListener is a SearchCallback.
 */
package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.launcher.SearchCallback;
import app.launcher.SearchViewListener;
import app.launchpad.LaunchMode;
import app.launchpad.filter.TextFilter;

import com.solmetro.gd.widget.GDEditText;
import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;

import java.util.Locale;

public class AppsSearchView extends LinearLayout {
	public QueryTextListener queryTextListener;
	public CloseListener closeListener;
	public View.OnClickListener searchClickListener;

	public GDEditText searchEditText;
	public View clearButton;

	/**
	 * Clearing focus first makes the focus listener hide the clear button and the keyboard. The
	 * mode is then reset and reapplied, and finally the text is emptied.
	 */
	public void clearSearch() {
		searchEditText.clearFocus();
		clearButton.setVisibility(View.GONE);
		if (closeListener != null) {
			SearchCallback callback = (SearchCallback) closeListener;
			// Return the launchpad to its normal mode
			LaunchPadActivity.setMode(callback.activity, LaunchMode.NORMAL);
			LaunchPadActivity activity = callback.activity;
			activity.applyMode(activity.mode);
		}
		if (queryTextListener != null) {
			// Emptying the text fires onTextChanged with an empty query, which puts the section
			// filter back on the adapter.
			searchEditText.setText("");
		}
	}

	public AppsSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AppsSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public final void initView() {
		// Inflates the layout straight into this view, so the child lookups below search that
		// layout.
		View tabsView = inflate(getContext(), R.layout.launcher_searchview_item, this);
		ImageButton img = tabsView.findViewById(R.id.search_button);
		searchEditText = tabsView.findViewById(R.id.search_edit_text);
		clearButton = tabsView.findViewById(R.id.clear_text);
		// The clear button's starting visibility matches the field's focus at creation.
		clearButton.setVisibility(searchEditText.isFocused() ? View.VISIBLE : View.GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearch();
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SearchViewListener listener = (SearchViewListener) queryTextListener;
				// The query is lowercased in the default locale before it reaches the text filter.
				String query = s.toString().toLowerCase(Locale.getDefault());
				LaunchPadActivity activity = listener.activity;
				// An empty query shows all apps, otherwise the apps are filtered by the query
				if (TextUtils.isEmpty(query)) {
					activity.appsAdapter.setFilter(activity.sectionFilter);
				} else {
					TextFilter textFilter = activity.textFilter;
					// The activity's shared TextFilter is changed in place, so every holder of it
					// sees the new query.
					textFilter.query = query;
					activity.appsAdapter.setFilter(textFilter);
				}
				// The apps list's mode listener shows the empty label when the filter leaves no items.
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				// A tap while the clear button is hidden counts as a search click and reveals the
				// button. Later taps clear only when the touch X reaches the field's right edge.
				// Other touches are not consumed, so the field keeps its normal handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (clearButton.getVisibility() != View.VISIBLE) {
						if (searchClickListener != null) {
							searchClickListener.onClick(v);
						}
						clearButton.setVisibility(View.VISIBLE);
					} else {
						// getX is relative to the field, so only touches at or past its right edge
						// clear: with width 400, x 400 clears and x 399 does not.
						if (event.getX() >= (searchEditText.getWidth())) {
							clearSearch();
							consumed = true;
						}
					}
				}
				return consumed;
			}
		});

    setAccessibilityDelegate(new SearchAccessibilityDelegate());

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchClickListener != null) {
					searchClickListener.onClick(v);
				}
			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				clearButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard whenever the field loses focus.
					imm.hideSoftInputFromWindow(
							searchEditText.getWindowToken(),
							0);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect viewRect = new Rect();
		this.getGlobalVisibleRect(viewRect);
		// A touch passes through normally when the field is unfocused or the raw point lies inside
		// the bar's global visible rect. For example, with the bar at (0,0)-(1080,150) and
		// focused, a touch at (500,800) clears the search and is not dispatched.
		if (!searchEditText.isFocused() || viewRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
			return super.dispatchTouchEvent(ev);
		}
		clearSearch();
		return false;
	}

	public void setOnCloseListener(CloseListener listener) {
		this.closeListener = listener;
	}

	public void setOnQueryTextListener(QueryTextListener listener) {
		this.queryTextListener = listener;
	}

	public void setOnSearchClickListener(View.OnClickListener listener) {
		this.searchClickListener = listener;
	}

	public interface QueryTextListener {
	}

	public interface CloseListener {
	}

  public class SearchAccessibilityDelegate extends AccessibilityDelegate {
    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
      // Clears when a child reports that accessibility focus was cleared, unless the clear button
      // itself holds accessibility focus.
      if (!clearButton.isAccessibilityFocused() && event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) {
        clearSearch();
      }
      return super.onRequestSendAccessibilityEvent(host, child, event);
    }
  }
}
