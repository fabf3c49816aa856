/*
 * Lays out every visible child at a horizontal offset that follows a finger drag, and paints a
 * colored strip and an icon in the uncovered area. The GestureDetector's onScroll sets offset and
 * the drag direction, and onTouchEvent on ACTION_UP either returns the offset to 0 or slides the
 * children fully off. Both paths run through animateOffset, whose updates change offset and call
 * requestLayout so onLayout moves the children. updateSwipeColors animates three paints when the
 * offset crosses a quarter of the width, and dispatchDraw reads them. After a full slide, a second
 * animator drives growFraction to pulse an enlarged icon, then posts a SwipeStateRunnable.
 */
package com.garrobex.common.ui.bblist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.gcs2.AppLog;
import app.ui.callback.Marker;

import com.garrobex.common.ui.R;

import java.util.Objects;

/**
 * A layout that lets its children be swiped left or right, revealing a colored background and an icon.
 * <br>
 * Colors and icons can be configured in xml.
 */
public class SwipeLayout extends ViewGroup implements Marker {

    // Config
    public int activateAnimationTime;
    /**
     * Durations in milliseconds, read from integer resources in init: cancel is used for sliding
     * back to 0, reset for animateColor, color for threshold crossings, and grow with its delay
     * for the icon pulse after a full slide.
     */
    public int cancelAnimationTime;
    public int resetAnimationTime;
    public int colorAnimationTime;
    public int growAnimationTime;
    public int growAnimationDelay;
    /* Colors */
    public int inactiveColor;
    /**
     * In an RTL layout init swaps the left and right defaults and XML attributes, so these fields
     * always mean the physical side of the view.
     */
    public int rightColor;
    public int leftColor;
    /**
     * Besides being the resting overlay color, dispatchDraw uses this as a switch: the overlay
     * rectangle is drawn only while overlayPaint holds any other color.
     */
    public int overlayInactiveColor;
    public int overlayColor;
    /* Icons */
    public Bitmap rightIcon;
    /**
     * rightIcon is drawn when offset is negative and leftIcon when positive; a null icon also
     * blocks dragging in that direction in onScroll.
     */
    public Bitmap leftIcon;
    /* Swipe Actions */
    public SwipeActionListener swipeAction;
    /**
     * rightSwipeEnabled is checked for drags toward the left (negative dragDelta), which reveal
     * the right strip; leftSwipeEnabled is checked for drags toward the right.
     */
    public boolean rightSwipeEnabled = true;
    public boolean leftSwipeEnabled = true;

    public boolean performActionOnCancel = false;

    // call backs
    public static final SwipeActionListener NO_ACTION = new SwipeActionListener();

    // constants
    public float density;
    /**
     * Minimum horizontal travel in pixels from the down event before onScroll starts a drag.
     */
    public int touchSlop;

    // Paints
    public Paint leftPaint;
    public Paint rightPaint;
    public Paint overlayPaint;
    /**
     * Created in init with an ArgbEvaluator; each one's update listener copies the animated value
     * into its paint and invalidates.
     */
    public ValueAnimator leftPaintAnimator;
    public ValueAnimator rightPaintAnimator;
    public ValueAnimator overlayPaintAnimator;

    // Work
    public ValueAnimator offsetAnimator;

    /**
     * Created in init with the no-argument constructor, so it posts to the looper of the thread
     * that built the view.
     */
    public Handler handler;

    // Gesture Elements
    public boolean dragging;
    /**
     * Signed raw x distance at the moment the drag starts; its sign fixes the swipe direction for
     * the rest of the drag and the target side in settleSwipe.
     */
    public float dragDelta;
    /**
     * Set by onFling only for mostly horizontal flings of at least 4000 pixels per second, and
     * read on ACTION_UP.
     */
    public float flingVelocity;
    /**
     * While true, onScroll and onFling ignore input. After a full slide it stays true until
     * closeSwipe resets it, either directly when not animating or through the end of an animation
     * back to 0.
     */
    public boolean settling;
    /**
     * Left edge of every child in pixels; negative reveals the right strip, positive the left.
     */
    public int offset;
    public float growFraction;
    /**
     * Owned by this view and fed from both onInterceptTouchEvent and onTouchEvent.
     */
    public GestureDetector gestureDetector;

    // ==============================
    // Swipe Actions
    // ==============================

    private int getMinimumActivationDistance() {
        // The activation threshold, for example 270 for a view 1080 pixels wide; it is read at
        // call time, so it follows the current measured width.
        return getMeasuredWidth() / 4;
    }

    // ==============================
    // Constructors.
    // ==============================

    public SwipeLayout(Context context, AttributeSet attrs) {
        // Both constructors pass 0 as the default style resource to init.
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    // ==============================
    // Swipe state runnable
    // ==============================

    /**
     * Posted when a swipe animation finishes or is cancelled
     */
    public static class SwipeStateRunnable implements Runnable {

        // Member Vars
        public Marker layout;
        public SwipeActionListener action;
        public int offset;

        /**
         * Posted through handler by the offset animators' cancel and end listeners, carrying the
         * offset at that moment.
         */
        public SwipeStateRunnable(Marker layout, SwipeActionListener action, Object swipe, int offset) {
            this.action = action;
            this.layout = layout;
            this.offset = offset;
        }

        // Runnable interface

        @Override
        public void run() {
            if( offset > 0 ) {
                Objects.requireNonNull(action);
            } else {
                Objects.requireNonNull(action);
            }
        }
    }

    // ==============================
    // Animations
    // ==============================

    public final void startIntAnimation(ValueAnimator view, int start, int end, int duration){
        // Cancelling first makes the new start and end take effect from the start; callers pass
        // the paint's current color so a color change resumes smoothly from where an interrupted
        // one stopped.
        if(view.isStarted()){
            view.cancel();
        }
        view.setIntValues(start, end);
        view.setDuration(duration);
        view.start();
    }

    public final void animateOffset(int start, int end, float velocity, int duration){
        // Colors are decided once for the whole move: for example, closing from -400 to 0 with a
        // 270 threshold crosses -270, so the right strip and overlay fade back to inactive right
        // away.
        updateSwipeColors(start, end);
        // A running animator is logged and cancelled; its cancel listener clears the field, so its
        // end call returns early.
        if(offsetAnimator != null && offsetAnimator.isStarted()){
            AppLog.logErrorMessage(this, "SwipeLayout", "Another animation Running");
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(start, end);
        // With a fling, duration is 2 × (width − |offset|) / |velocity| seconds; for width 1080,
        // offset -400 and velocity -5000 this is 1360 / 5000 = 0.272 s, so 272 ms. It uses the
        // current offset field, not start.
        if( Math.abs( velocity ) > 0 ) {
            float length = (float) (getMeasuredWidth() - Math.abs(offset)) * 2;
            length = length/ Math.abs(velocity);

            offsetAnimator.setDuration( (int) (length * 1000) );
            offsetAnimator.setInterpolator(new DecelerateInterpolator());
        } else {
            offsetAnimator.setDuration(duration);
        }

        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame moves offset and requests layout, so onLayout repositions the
                // children and the strip is redrawn.
                offset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });

        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if( performActionOnCancel ) {
                    if (offset > 0) {
                        Objects.requireNonNull(swipeAction);
                    } else {
                        Objects.requireNonNull(swipeAction);
                    }
                }
                // Posting runs the runnable later on the handler's thread instead of inside the
                // animator callback; the field is cleared so the end callback that follows a
                // cancel returns early.
                handler.post(new SwipeStateRunnable(SwipeLayout.this, swipeAction, null, offset));
                offsetAnimator = null;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // A cancelled or replaced animator still receives onAnimationEnd; this check drops
                // it.
                if ( offsetAnimator != animation ) {
                    return;
                }
                // Reaching 0 means the swipe closed, which re-enables dragging; any other end
                // value is a full slide to plus or minus the width.
                if(offset == 0){
                    settling = false;
                    offsetAnimator = null;
                }else{
                    if(offset > 0){
                        Objects.requireNonNull(swipeAction);
                    }else{
                        Objects.requireNonNull(swipeAction);
                    }
                    // Drives growFraction from 0.25 to 1 after growAnimationDelay. At 0.25
                    // drawIcon draws a copy at 1x size with alpha 191; at 1 the copy is 4x size
                    // and fully transparent.
                    offsetAnimator = ValueAnimator.ofFloat(0.25f, 1f);
                    offsetAnimator.setStartDelay(growAnimationDelay);
                    offsetAnimator.setDuration(growAnimationTime);
                    offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            growFraction = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    offsetAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            handler.post(new SwipeStateRunnable(SwipeLayout.this, swipeAction, null, offset));
                            growFraction = 0;
                            offsetAnimator = null;
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {

                            // Same check as above, so a cancelled grow animator does not post a
                            // second runnable.
                            if ( offsetAnimator != animation ) {
                                return;
                            }
                            // After posting, growFraction is reset and the view invalidated so the
                            // enlarged copy disappears, while offset stays at the full width.
                            handler.post(new SwipeStateRunnable(SwipeLayout.this, swipeAction, null, offset));
                            growFraction = 0;
                            offsetAnimator = null;
                            invalidate();
                        }
                    });
                    offsetAnimator.start();
                }
            }
        });
        offsetAnimator.start();
    }

    // ==============================
    // Gesture Methods
    // ==============================

    public void settleSwipe(float velocity){
        // settling is set before the early return so a zero offset leaves the flags cleared;
        // otherwise it stays true through the slide and afterwards.
        settling = true;
        dragging = false;
        flingVelocity = 0;
        int start = offset;
        int end;
        if(start == 0) {
            settling = false;
            offsetAnimator = null;
            return;
        }
        // The target side comes from the drag direction, not the velocity; for example, a drag
        // released at -500 in a 1080-wide view animates to -1080.
        if( dragDelta < 0 ) {
            end = -getMeasuredWidth();
        } else {
            end = getMeasuredWidth();
        }
        // activateAnimationTime applies only when velocity is 0; otherwise animateOffset derives
        // the duration from the velocity.
        animateOffset(start, end, velocity, activateAnimationTime);
        requestLayout();
    }

    public final void endSwipe(boolean perform, float velocity){
        // Clears the drag state before closing; perform true animates back to 0, false snaps there
        // with colors reset at once.
        flingVelocity = 0;
        dragging = false;
        closeSwipe(perform, velocity);
        Objects.requireNonNull(swipeAction);
    }

    // ==============================
    // View Methods
    // ==============================

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the overlay, strip and icon appear on top of them.
        super.dispatchDraw(canvas);

        int adjustedOffset = offset;

        // The overlay tints the area still covered by the children, for example 0 to 780 when
        // offset is -300 in a 1080-wide view.
        if(overlayPaint.getColor() != overlayInactiveColor){
            if(adjustedOffset < 0){
                canvas.drawRect(0, 0, getMeasuredWidth() + offset, getMeasuredHeight(), overlayPaint);
            }else{
                canvas.drawRect(offset, 0, getMeasuredWidth(), getMeasuredHeight(), overlayPaint);
            }
        }

        // Perform the drawing calls
        if(offset < 0){

            // Draw Rectangle
            canvas.drawRect(getMeasuredWidth() + offset, 0, getMeasuredWidth(), getMeasuredHeight(), rightPaint);

            // Draw Icon
            if(rightIcon != null){
                // Icon bounds are the uncovered strip, for example x from 780 to 1080 when offset
                // is -300 in a 1080-wide view.
                drawIcon(canvas, rightIcon, getMeasuredWidth() + offset, 0, getMeasuredWidth(), getMeasuredHeight(), false);
            }

        }else if(offset > 0) {

            // Draw Rectangle
            canvas.drawRect(0, 0, offset, getMeasuredHeight(), leftPaint);

            // Draw Icon
            if(leftIcon != null){
                drawIcon(canvas, leftIcon, 0, 0, offset, getMeasuredHeight(), true);
            }
        }

    }

    public final void drawIcon(Canvas canvas, Bitmap icon, int left, int top, int right, int bottom, boolean isLeft){

        // A 16 dp margin in pixels, for example 32 at density 2.
        float margin = 16 * density;

        // Clipping to the strip keeps the icon and its enlarged copy from painting over the
        // children.
        canvas.clipRect(left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        // Centers the icon vertically; the value is negative when the icon is taller than the
        // view.
        int iconTop = (height - icon.getHeight())/2;

        float width2 = 2*margin + icon.getWidth();

        // When the strip is narrower than the icon plus a margin on each side, the icon is pinned
        // one margin from the view's outer edge. For example, a 48-pixel icon at density 2 needs
        // 112 pixels, so in a 100-pixel left strip it is drawn at x = 32.
        if(width < width2){
            if(isLeft){
                canvas.drawBitmap(icon, left + margin, top + iconTop, null);
            }else{
                canvas.drawBitmap(icon, right - margin - icon.getWidth(), top + iconTop, null);
            }
        }else{
            // Once the strip is wide enough, the icon is centered in it.
            canvas.drawBitmap(icon, ((float)left) + (width - icon.getWidth())/2, top + iconTop, null);
            if(growFraction > 0f){
                int w = (int) (icon.getWidth() * 4 * growFraction);
                int h = (int) (icon.getHeight() * 4 * growFraction);
                // The enlarged copy is centered from the strip's width and height without adding
                // left or top; the grow animation starts after a slide to the full width, when the
                // strip starts at 0.
                int center = width / 2;
                int middle = height / 2;
                int centerW = w/2;
                int centerH = h/2;
                Rect r = new Rect(center - centerW, middle - centerH, center + centerW, middle + centerH);
                float a = 1f - growFraction;
                Paint p = new Paint();
                p.setAlpha((int)(a*255));
                canvas.drawBitmap(icon, null, r, p);
            }
        }
    }

    /**
     * Intializes the layout and reads any config from XML into member vars
     *
     * @param context  The view context
     * @param attrs    the attributes.
     * @param defStyle the custom style.
     * @param def_style The default.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle, int def_style){

        // NO_ACTION makes both touch methods return false, so swiping stays off until a caller
        // assigns another listener.
        swipeAction = NO_ACTION;

        // Load bitmaps and attributes
        int layoutDir = context.getResources().getConfiguration().getLayoutDirection();
        // Layout direction is read once here; onConfigurationChanged does not re-run init.
        final boolean isRtl = layoutDir == View.LAYOUT_DIRECTION_RTL;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = (ViewConfiguration.get(context)).getScaledTouchSlop();
        activateAnimationTime = getResources().getInteger(R.integer.commonui_app_default_activate_animation_time);
        cancelAnimationTime = getResources().getInteger(R.integer.commonui_app_default_cancel_animation_time);
        resetAnimationTime = getResources().getInteger(R.integer.commonui_app_default_reset_animation_time);
        colorAnimationTime = getResources().getInteger(R.integer.commonui_app_default_color_animation_time);
        growAnimationTime = getResources().getInteger(R.integer.commonui_app_default_grow_animation_time);
        growAnimationDelay = getResources().getInteger(R.integer.commonui_app_default_grow_animation_delay_time);
        inactiveColor = context.getColor(R.color.commonui_app_default_inactive_color);
        if(isRtl) {
            rightColor = context.getColor(R.color.commonui_app_default_left_color);
            leftColor = context.getColor(R.color.commonui_app_default_right_color);
        } else {
            leftColor = context.getColor(R.color.commonui_app_default_left_color);
            rightColor = context.getColor(R.color.commonui_app_default_right_color);
        }
        overlayInactiveColor = context.getColor(R.color.commonui_app_default_overlay_inactive_color);
        overlayColor = context.getColor(R.color.commonui_app_default_overlay_color);

        TypedArray a;

        if(attrs != null){
            a = context.obtainStyledAttributes(attrs, R.styleable.commonui_SwipeLayout, defStyle, def_style);
            if(a != null){
                // The attribute ids are crossed on purpose with the branches below. In LTR the
                // Left attributes end up on the left strip, and in RTL on the right strip. Without
                // attrs both icons stay null and onScroll blocks every drag.
                int rightIconRes = a.getResourceId(R.styleable.commonui_SwipeLayout_commonui_bblSwipeLeftIcon, 0);
                int leftIconRes = a.getResourceId(R.styleable.commonui_SwipeLayout_commonui_bblSwipeRightIcon, 0);
                inactiveColor = a.getColor(R.styleable.commonui_SwipeLayout_commonui_bblSwipeInactiveColor, inactiveColor);
                if(isRtl) {
                    rightColor = a.getColor(R.styleable.commonui_SwipeLayout_commonui_bblSwipeLeftColor, rightColor);
                    leftColor = a.getColor(R.styleable.commonui_SwipeLayout_commonui_bblSwipeRightColor, leftColor);
                    rightIcon = BitmapFactory.decodeResource(getResources(), rightIconRes);
                    leftIcon = BitmapFactory.decodeResource(getResources(), leftIconRes);
                } else {
                    leftColor = a.getColor(R.styleable.commonui_SwipeLayout_commonui_bblSwipeLeftColor, leftColor);
                    rightColor = a.getColor(R.styleable.commonui_SwipeLayout_commonui_bblSwipeRightColor, rightColor);
                    rightIcon = BitmapFactory.decodeResource(getResources(), leftIconRes);
                    leftIcon = BitmapFactory.decodeResource(getResources(), rightIconRes);
                }
                // Recycled once both icons and colors have been read from the array.
                a.recycle();
            }
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only during an active drag, not while settling, when horizontal
                // speed dominates and reaches 4000 pixels per second; the value is kept for the
                // ACTION_UP decision.
                if(settling){
                    return false;
                }
                if(!dragging){
                    return false;
                }
                if(Math.abs(velocityY) > Math.abs(velocityX)){
                    return false;
                }
                if(Math.abs(velocityX) < 4000){
                    return false;
                }
                flingVelocity = velocityX;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(settling){
                    return false;
                }
                // Until the raw x distance from the down event reaches touchSlop, scrolls are
                // ignored so taps and vertical scrolls pass through.
                if(!dragging && Math.abs(e2.getRawX() - e1.getRawX()) < touchSlop ){
                    return false;
                }
                if(!dragging) {
                    // Stops the parent, such as a scrolling list, from taking the gesture once the
                    // drag starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    dragDelta = e2.getRawX() - e1.getRawX();
                    dragging = true;
                    if(dragDelta < 0){
                        Objects.requireNonNull(swipeAction);
                    }else{
                        Objects.requireNonNull(swipeAction);
                    }
                }
                int oldOffset = offset;
                // Offset is the total raw x distance from the down event, not an accumulation of
                // distanceX, so it cannot drift.
                offset = (int) (e2.getRawX() - e1.getRawX());
                // if we are disabled
                if (dragDelta < 0 && (!rightSwipeEnabled || offset > 0 || rightIcon == null)) {
                    offset = 0;
                }
                if (dragDelta > 0 && (!leftSwipeEnabled || offset < 0 || leftIcon == null)) {
                    offset = 0;
                }
                // The old and new offsets decide whether a threshold was crossed.
                updateSwipeColors(oldOffset, offset);
                requestLayout();
                return true;
            }
        });

        // Create the paints
        int color = 0;
        // The animators start with placeholder values of 0; startIntAnimation sets the real start
        // and end before each run.
        leftPaint = new Paint();
        leftPaint.setColor(inactiveColor);
        leftPaintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, color);
        leftPaintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                leftPaint.setColor((int)animation.getAnimatedValue());
                invalidate();
            }
        });

        rightPaint = new Paint();
        rightPaint.setColor(inactiveColor);
        rightPaintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, color);
        rightPaintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rightPaint.setColor((int)animation.getAnimatedValue());
                invalidate();
            }
        });

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayInactiveColor);
        overlayPaintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), color, color);
        overlayPaintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                overlayPaint.setColor((int)animation.getAnimatedValue());
                invalidate();
            }
        });

        // setup runnables for animations
        handler = new Handler();
    }

    /**
     * Resets the layout to its unswiped state
     */
    public void clearSwipeAction() {
        // setSwipeActionInProgress snaps the layout to offset 0 without animation.
        Objects.requireNonNull(swipeAction);
        this.setSwipeActionInProgress(null);
    }

    /**
     * Extends the super configuration change method to clear swipe actions
     *
     * @param newConfig New Configurations
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clear swipe actions
        this.clearSwipeAction();
        // Also clears dragging and flingVelocity, so a gesture interrupted by the change does not
        // settle afterwards.
        endSwipe(false, 0);
    }

    public final void animateColor(ValueAnimator animator, Paint paint,  int end, boolean perform) {
        // Cancelling keeps a running color animation from overwriting the color set directly below
        // on its next frame.
        if(animator.isStarted()) {
            animator.cancel();
        }
        if(perform) {
            startIntAnimation(animator, paint.getColor(), end, resetAnimationTime);
        } else {
            paint.setColor(end);
        }
    }

    public final void closeSwipe(boolean perform ,float velocity) {
        // Cancelling runs that animator's cancel listener, which posts a SwipeStateRunnable and
        // clears offsetAnimator before any new animation starts.
        if(offsetAnimator != null && offsetAnimator.isStarted()){
            offsetAnimator.cancel();
        }
        if(perform) {
            int start = offset;
            int end = 0;
            animateOffset(start, end, velocity, cancelAnimationTime);
        } else {
            // The snap path resets settling, offset and all three colors at once, which re-enables
            // dragging right away.
            settling = false;
            offset = 0;
            animateColor(leftPaintAnimator, leftPaint, inactiveColor, perform);
            animateColor(rightPaintAnimator, rightPaint, inactiveColor, perform);
            animateColor(overlayPaintAnimator, overlayPaint, overlayInactiveColor, perform);
        }
        // The layout pass moves the children to the new offset.
        requestLayout();
    }

    public final void updateSwipeColors(int olfOffset, int newOfset) {
        int swipeColorOffset = getMinimumActivationDistance();

        // Only the first matching branch runs. With a 270 threshold, a jump from -400 to +400
        // matches the second branch: the right strip fades out and the left is not activated.
        if( olfOffset >= -swipeColorOffset && newOfset < -swipeColorOffset){
            startIntAnimation(rightPaintAnimator, rightPaint.getColor(), rightColor, colorAnimationTime);
            startIntAnimation(overlayPaintAnimator, overlayPaint.getColor(), overlayColor, colorAnimationTime);
        }else if(olfOffset <= -swipeColorOffset && newOfset > -swipeColorOffset) {
            startIntAnimation(rightPaintAnimator, rightPaint.getColor(), inactiveColor, colorAnimationTime);
            startIntAnimation(overlayPaintAnimator, overlayPaint.getColor(), overlayInactiveColor, colorAnimationTime);
        }else if(olfOffset <= swipeColorOffset && newOfset > swipeColorOffset) {
            startIntAnimation(leftPaintAnimator, leftPaint.getColor(), leftColor, colorAnimationTime);
            startIntAnimation(overlayPaintAnimator, overlayPaint.getColor(), overlayColor, colorAnimationTime);
        }else if(olfOffset >= swipeColorOffset && newOfset < swipeColorOffset) {
            startIntAnimation(leftPaintAnimator, leftPaint.getColor(), inactiveColor, colorAnimationTime);
            startIntAnimation(overlayPaintAnimator, overlayPaint.getColor(), overlayInactiveColor, colorAnimationTime);
        }
    }

    /**
     * Determines if layout needs to intercept the touch event, if a gesture is detected it intercepts
     *
     * @param ev Motionevent
     * @return If the layout should intercept and handle the motion
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touchpad events and a layout without a swipe listener are never intercepted.
        if(((ev.getSource()) == InputDevice.SOURCE_TOUCHPAD)){
            return false;
        }
        if(swipeAction == NO_ACTION){
            return false;
        }
        // Interception starts once the detector reports a handled scroll or fling, that is after
        // touch slop; from then on the events come to onTouchEvent.
        return  gestureDetector.onTouchEvent(ev);
    }

    /**
     * Lays out the children at the current swipe offset
     *
     * @param changed whether the layout changed
     * @param l       left
     * @param t       top
     * @param r       right
     * @param b       bottom
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = this.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Each visible child sits at x = offset and y = 0 at its measured size; l, t and
            // padding are not applied, and all children move together.
            child.layout(offset, 0, offset + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    /**
     * Measures the layout
     *
     * @param widthMeasureSpec  how the width should be measured based off layout parameters
     * @param heightMeasureSpec how the height should be measured based off layout parameters
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The children are measured first because the loop below reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;

        // Find the widest and tallest child
        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            maxWidth = (Math.max(maxWidth, child.getMeasuredWidth()));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        maxHeight = Math.max(maxHeight, this.getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, this.getSuggestedMinimumWidth());

        // Report our final dimensions.
        this.setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

    /**
     * Handles appropriately the various motion events
     *
     * @param event Motion event
     * @return Whether this layout has handled the motion event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchpad events are not handled
        if(((event.getSource()) == InputDevice.SOURCE_TOUCHPAD)){
            return false;
        }
        if(swipeAction == NO_ACTION){
            return false;
        }
        // The detector runs first so onScroll and onFling update offset and flingVelocity before
        // ACTION_UP is decided.
        gestureDetector.onTouchEvent(event);
        if(event.getActionMasked() == MotionEvent.ACTION_UP){
            if(dragging){
                if(flingVelocity != 0){
                    // A fling opposite to the offset animates back to 0 at fling speed, and one in
                    // the same direction slides off. Without a fling, release below a quarter
                    // width returns to 0, otherwise it slides off. For example, in a 1080-wide
                    // view -200 returns and -300 slides to -1080.
                    if(((flingVelocity < 0) && (offset > 0)) ||((flingVelocity > 0) && (offset < 0))) {
                        endSwipe(true, flingVelocity);
                    } else {
                        settleSwipe(flingVelocity);
                    }
                }else if( Math.abs(offset) < getMinimumActivationDistance()){
                    endSwipe(true, 0);
                } else {
                    settleSwipe(0);
                }
            }
            // Lets the parent intercept again for the next gesture.
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        // A cancelled gesture snaps back without animation, whatever the fling speed.
        if(event.getActionMasked() == MotionEvent.ACTION_CANCEL){
            if(dragging){
                if(flingVelocity != 0) {
                    endSwipe(false, flingVelocity);
                }else{
                    endSwipe(false, 0);
                }
            }
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    // ========================================================================
    // Swipe watchers and actions
    // ========================================================================

    /**
     * If true then swipe notifications are called when swipes settle or are cancelled
     *
     * @param performAction when false then swipe notifications are called only when swipes settle.
     */
    public void setPerformActionOnCancel(boolean performAction) {
        // Read only in the offset animator's cancel listener.
        this.performActionOnCancel = performAction;
    }

    /**
     * Resets the swipe state of the layout and redraws it
     *
     * @param action The swipe action.
     */
    public void setSwipeActionInProgress(SwipeAction action){
        // Snaps to offset 0 with inactive colors and cancels any running offset animator; then the
        // view is redrawn.
        closeSwipe(false, 0);
        invalidate();
    }

    // ========================================================================
    // Call back classes.
    // ========================================================================

    public static class SwipeActionListener {
    }

    public static class SwipeAction {
    }
}
