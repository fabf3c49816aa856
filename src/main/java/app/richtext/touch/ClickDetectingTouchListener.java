/*
 * Turns a touch that stays near where it went down into a click on the view. DOWN records the
 * start point and arms the click, MOVE disarms it once either axis strays past the slop, and UP
 * while still armed performs the click. Copies of the DOWN event and of any clicking UP are kept
 * until the next DOWN.
 */
package app.richtext.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.garrobex.librichtexteditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs a click on the view when a touch ends without having moved further
 * than the click offset, keeping copies of the touch events seen.
 */
public class ClickDetectingTouchListener implements View.OnTouchListener {
    public final View view;

    public boolean clickPending;
    public final int clickSlop;
    public float downX;
    public float downY;

    public final List<MotionEvent> eventHistory;

    public ClickDetectingTouchListener(View view) {
        this.view = view;
        Context context = view.getContext();
        // Distance in pixels from a dimension resource; movement must exceed it on one axis to
        // cancel the click.
        this.clickSlop = context.getResources().getDimensionPixelOffset(R.dimen.richtext_click_offset);

        this.downX = Float.MIN_VALUE;
        this.downY = Float.MIN_VALUE;

        this.eventHistory = new ArrayList<>();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                clickPending = true;
                // Copies made by MotionEvent.obtain come from a pool, so the previous gesture's
                // copies are recycled before the list is cleared.
                for (MotionEvent oldEvent : eventHistory) {
                    oldEvent.recycle();
                }
                eventHistory.clear();
                MotionEvent eventCopy = MotionEvent.obtain(event);
                eventHistory.add(eventCopy);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (clickPending) {
                    view.performClick();
                    MotionEvent eventCopy = MotionEvent.obtain(event);
                    eventHistory.add(eventCopy);
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float offsetX = Math.abs(downX - event.getX());
                float offsetY = Math.abs(downY - event.getY());
                // Uses the larger axis offset. With a slop of 10, a move of 6 across and 12 down
                // gives 12, which cancels the click.
                float distance = Math.max(offsetX, offsetY);

                if (distance > clickSlop) {
                    clickPending = false;
                }
                break;
            }
        }

        return true;
    }
}
