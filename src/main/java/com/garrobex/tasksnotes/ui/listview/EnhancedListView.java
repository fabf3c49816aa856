/*
 * A ListView that, at construction, reads swipe and fling settings and installs a scroll listener.
 * The two constructors run the same initialize step. Swipe left and right values are only stored
 * through their setters. Touch handling is left entirely to ListView.
 */
package com.garrobex.tasksnotes.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import app.ui.listview.ListScrollListener;

import com.garrobex.tasksnotes.ui.R;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class EnhancedListView extends ListView {
    public long shortAnimTime;
    public int minFlingVelocity;
    public float touchSlop;
    public int maxFlingVelocity;
    public int swipeRight;
    public int swipeLeft;
    public final Object[] emptyItems = new Object[0];
    public boolean isSwiping;
    public int swipeMode = 1;
    public SortedSet<Object> sortedItems = new TreeSet<>();
    public List<View> viewsToRestore = new LinkedList<>();


    public EnhancedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public EnhancedListView(Context context, AttributeSet attrs2, int defStyle) {
        super(context, attrs2, defStyle);
        initialize(context);
    }

    /**
     * Called by both constructors after super.
     */
    public final void initialize(Context context) {

        // In the layout editor the view skips this setup, so every tuning field stays at its
        // default of zero.
        if (!isInEditMode()) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            // Touch slop comes from an app dimension resource, in pixels, instead of from
            // ViewConfiguration, unlike the fling limits below.
            this.touchSlop = this.getResources().getDimension(R.dimen.commonui_elv_touch_slop);
            // The scaled values already account for screen density.
            this.minFlingVelocity = vc.getScaledMinimumFlingVelocity();
            this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            // The platform short animation duration, in milliseconds, stored as a long.
            this.shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
            // The listener receives this view so it can reach the list's fields.
            this.setOnScrollListener(new ListScrollListener(this));
        }
    }


    /**
     * Returns whatever ListView decides, with no extra handling.
     */
    public boolean onTouchEvent(MotionEvent evt) {
        boolean returnValue = super.onTouchEvent(evt);

        return returnValue;

    }

    private void setSwipeBackground(float x) {
        throw null;
    }

    public void setSwipeLeft(int swipeLeft) {
        this.swipeLeft = swipeLeft;
    }

    public void setSwipeRight(int swipeRight) {
        this.swipeRight = swipeRight;
    }

}
