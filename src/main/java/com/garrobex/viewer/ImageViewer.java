/*
 * Shows a bitmap that can be panned and zoomed. The drawable is drawn through a matrix that scales
 * by scale times baseScale and centres the content when it is smaller than the view. Panning uses
 * the view's own scroll offset, clamped to the scaled content. Touch and generic motion events go
 * to a ScaleGestureDetector and a GestureDetector: pinches call setScale, drags and flings scroll,
 * and double taps ask the presenter's view to switch view type. View types 0 to 4 mean fit screen,
 * fit width, fit height, actual size and manual scale. zoomAnimator animates to the scale of a
 * type, and fitAnimator snaps back after a pinch. updateFit computes the fit limits once the view
 * has a size, and setImageBitmap and onLayout reapply the scale for the current type.
 */
package com.garrobex.viewer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatImageView;

import app.notes.list.AppHelpers;
import app.imageviewer.ActivityHolder;
import app.imageviewer.ContentDimensions;
import app.imageviewer.ContentScaleValues;
import app.imageviewer.ImageTarget;
import app.imageviewer.ItemMarker;

import com.solmetro.utils.R;

public class ImageViewer extends AppCompatImageView implements ContentDimensions {
    public static final int ZERO_VALUE = 0;

    /**
     * Set by the activity while it is started and cleared in its onStop; single taps and double
     * taps do nothing while it is null.
     */
    public ImageTarget presenter;
    public ValueAnimator zoomAnimator;
    public ValueAnimator fitAnimator;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public Scroller scroller;
    public FlingRunnable flinger;
    /**
     * Fit scales and the small-content flag computed by updateFit; the all-ones placeholder stays
     * until the view first has a positive width and height.
     */
    public ContentScaleValues scaleLimits = new ContentScaleValues(1, 1, 1, false);
    /**
     * Current view type: 0 fit screen, 1 fit width, 2 fit height, 3 actual size, 4 manual scale
     * left by a pinch.
     */
    public int viewType;
    /**
     * Display density captured in initialize; content pixels are intrinsic size times baseScale,
     * so a scale of 1 is density-adjusted actual size.
     */
    public float baseScale;
    /**
     * Zoom factor on top of baseScale; it starts equal to the density and is replaced by the
     * target scale of the current type once a bitmap or layout is applied.
     */
    public float scale;
    /**
     * Set once updateFit has run with a non-zero view size; nothing in this class clears it after
     * initialize, so later size changes keep the first limits.
     */
    public boolean initialized;
    public Matrix imageMatrix = new Matrix();
    /**
     * Screen point of a double tap; ZoomAnimationListener keeps contentFocusX/Y, the content point
     * that was under it, at this screen point while animating.
     */
    public float touchX;
    public float touchY;
    public float contentFocusX;
    public float contentFocusY;

    /**
     * Receives system UI visibility changes; onWindowSystemUiVisibilityChanged casts it to
     * ActivityHolder to reach the activity.
     */
    public ItemMarker windowUiListener;

    /**
     * Steps a Scroller fling: each run adds the distance the scroller has travelled since the
     * fling started to the scroll position recorded at the start, then reposts itself on handler
     * until the scroller reports it is done.
     */
    public class FlingRunnable implements Runnable {
        public int startScrollX;
        public int startScrollY;
        public Handler handler;

        @Override
        public void run() {
            // computeScrollOffset returns false once the fling is over, but the final position is
            // still applied below before the loop stops.
            boolean finished = !scroller.computeScrollOffset();

            int x = scroller.getCurrX() - scroller.getStartX();
            int y = scroller.getCurrY() - scroller.getStartY();

            // scrollTo clamps the sum into the scrollable range, so a fling that overshoots an
            // edge stops at that edge.
            scrollTo(x + startScrollX, y + startScrollY);

            if (!finished && handler != null) {
                handler.post(this);
            }
        }
    }

    /**
     * Handles taps, drags and flings; a press that interrupts a running fling suppresses the
     * single or double tap that follows it.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * True only when the latest touch-down stopped a fling that was still running.
         */
        public boolean flingStopped = false;

        /**
         * Ends a running fling and removes its pending post, then records that a fling was
         * interrupted; if the scroller has already finished it does nothing and leaves
         * flingStopped unchanged.
         */
        public final void stopFling() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                if (flinger.handler != null) {
                    flinger.handler.removeCallbacks(flinger);
                }
                flingStopped = true;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!flingStopped && presenter != null) {
                presenter.reloadImage();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Cleared before stopFling, so it becomes true only if this press itself ended a
            // fling.
            flingStopped = false;
            stopFling();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!flingStopped) {
                // Centring inset that applyScale adds to content narrower than the view. It is
                // subtracted to map the tap into content coordinates: with a view 1000 wide and
                // content 600 wide the inset is 200, so a tap at x 250 with no scroll lands on
                // content x 50.
                float offsetX = Math.max(0, (getWidth() - getScaledContentWidth()) / 2);
                float offsetY = Math.max(0, (getHeight() - getScaledContentHeight()) / 2);

                // The content point under the finger, clamped to the content bounds so that a tap
                // in the centring margin still gives a valid point.
                contentFocusX = AppHelpers.clamp(e.getX() + getScrollX() - offsetX, 0,
                                                 getScaledContentWidth());
                contentFocusY = AppHelpers.clamp(e.getY() + getScrollY() - offsetY, 0,
                                                 getScaledContentHeight());
                touchX = e.getX();
                touchY = e.getY();

                // Toggle between actual size and fit to screen.
                ImageTarget presenter = ImageViewer.this.presenter;
                // From actual size (3) go to fit screen (0). From manual scale (4) go to actual
                // size if the activity's hasImage reports the image is smaller than the view,
                // otherwise to fit screen. From any other type go to actual size.
                if (presenter != null) {
                    int viewType = presenter.view.getCurrentPage();
                    if (viewType != 3) {
                        if (viewType != 4) {
                            presenter.view.showViewType(3);
                        } else if (presenter.view.hasImage()) {
                            presenter.view.showViewType(3);
                        } else {
                            presenter.view.showViewType(0);
                        }
                    } else {
                        presenter.view.showViewType(0);
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Drag distances already point in the scroll direction; the int cast drops sub-pixel
            // movement, and the overridden scrollTo clamps the result.
            scrollBy((int) distanceX, (int) distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // getHandler is null while the view is detached, and then no fling is started.
            Handler handler = getHandler();
            stopFling();

            if (handler != null) {
                // Velocities are negated because the scroll offset moves opposite to the finger;
                // the bounds keep the fling between 0 and the maximum scroll on each axis.
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                               0, getMaxScrollX(), 0, getMaxScrollY());

                // Removes any earlier post so that only one fling loop runs at a time.
                if (flinger.handler != null) {
                    flinger.handler.removeCallbacks(flinger);
                }
                // FlingRunnable adds the scroller's travelled distance to these values, so they
                // must equal the start position that was passed to fling.
                flinger.startScrollX = getScrollX();
                flinger.startScrollY = getScrollY();
                flinger.handler = handler;

                handler.post(flinger);
            }
            return true;
        }
    }

    /**
     * Drives zoomAnimator: each frame applies the animated scale, then scrolls so that the content
     * point stored by a double tap stays under the tap's screen point.
     */
    public class ZoomAnimationListener
            implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        public float startScale;

        @Override
        public void onAnimationStart(Animator animation) {
            // Scale when the animation starts; the scroll factor is relative to it because
            // contentFocusX/Y were measured at this scale.
            startScale = scale;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = AppHelpers.clamp((Float) animation.getAnimatedValue(),
                                           Math.min(0.01f, scaleLimits.fitWidthScale), 8f);
            applyScale(scale);
            // Example with no centring inset: start at scale 1 with content x 300 under screen x
            // 100; at scale 2 the factor is 2 and scroll x is 2*300-100 = 500, so the same image
            // point is back at screen x 100.
            float factor = scale / startScale;
            ImageViewer.this.scrollTo((int) (factor * contentFocusX - touchX),
                                      (int) (factor * contentFocusY - touchY));
        }
    }

    /**
     * Drives fitAnimator: frames apply the scale without touching viewType or scroll, and the end
     * callback decides the resulting type.
     */
    public class FitAnimationListener
            implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Restores the type after a snap-back: ending on the fit-screen scale sets 0 and ending on
         * 1 sets 3; any other end scale leaves the type the pinch set (4).
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (scale == scaleLimits.fitScreenScale) {
                viewType = 0;
            } else if (scale == 1) {
                viewType = 3;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            applyScale((Float) animation.getAnimatedValue());
        }
    }

    /**
     * Pinch zoom: the scale follows the ratio of the current finger span to the starting span, and
     * the scroll keeps the content point under the starting focus below the current focus.
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        public PointF contentFocus = new PointF();
        public float startSpan;
        public float startScale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Stop any current animation.
            zoomAnimator.cancel();

            float offsetX = Math.max(0, (getWidth() - getScaledContentWidth()) / 2);
            float offsetY = Math.max(0, (getHeight() - getScaledContentHeight()) / 2);

            // The floor on the span avoids a division by zero in onScale when both fingers start
            // at the same point.
            startSpan = Math.max(0.01f, detector.getCurrentSpan());
            startScale = scale;
            // Same mapping as onDoubleTap: focus in view coordinates plus scroll minus the
            // centring inset, clamped to the content.
            contentFocus.x = AppHelpers.clamp(
                detector.getFocusX() + getScrollX() - offsetX,
                0,
                getScaledContentWidth());
            contentFocus.y = AppHelpers.clamp(
                detector.getFocusY() + getScrollY() - offsetY,
                0,
                getScaledContentHeight());

            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: start scale 1 with the span growing from 200 to 300 gives 1.5, which is
            // then clamped under the upper bound of 8.
            float scale = startScale * detector.getCurrentSpan() / startSpan;
            float minScale = Math.min(0.01f, scaleLimits.fitWidthScale);
            scale = AppHelpers.clamp(scale, minScale, 8f);

            // setScale marks the type as manual (4), so later layouts keep this scale instead of
            // resetting it.
            setScale(scale);
            float factor = scale / startScale;
            scrollTo((int) (factor * contentFocus.x - detector.getFocusX()),
                     (int) (factor * contentFocus.y - detector.getFocusY()));
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // After a pinch, content larger than the view snaps up to the fit-screen scale if
            // zoomed below it, and content smaller than the view snaps up to actual size (1);
            // zooming in is kept.
            if (!scaleLimits.realSizeSmallerThanView) {
                if (scale < scaleLimits.fitScreenScale) {
                    animateScaleTo(scaleLimits.fitScreenScale);
                }
            } else if (scale < 1) {
                animateScaleTo(1);
            }
        }

        /**
         * Zoom the content to the specified scale.
         */
        public final void animateScaleTo(float scale) {
            // Cancels any snap already running so two animations never compete; the new one starts
            // from the current scale.
            fitAnimator.cancel();
            fitAnimator.setFloatValues(ImageViewer.this.scale, scale);
            fitAnimator.start();
        }
    }

    /**
     * Each event goes to the scale detector and then to the gesture detector; both are always
     * called because |= does not short-circuit, and the result is true if either consumed the
     * event.
     */
    public class TouchListener implements OnTouchListener, OnGenericMotionListener {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            boolean result = false;
            result |= scaleDetector.onTouchEvent(ev);
            result |= gestureDetector.onTouchEvent(ev);
            return result;
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent ev) {
            boolean result = false;
            result |= scaleDetector.onTouchEvent(ev);
            result |= gestureDetector.onTouchEvent(ev);
            return result;
        }
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImageViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public int getViewType() {
        return viewType;
    }

    public void setWindowSystemUiVisibilityChangedListener(ItemMarker listener) {
        this.windowUiListener = listener;
    }

    /**
     * Scroll range is scaled content minus the view size, never negative; content smaller than the
     * view cannot scroll and is centred by the matrix instead.
     */
    private int getMaxScrollX() {
        return Math.max(getScaledContentWidth() - getMeasuredWidth(), 0);
    }

    private int getMaxScrollY() {
        return Math.max(getScaledContentHeight() - getMeasuredHeight(), 0);
    }

    /**
     * Target scale for the current type; for manual (4) or any unknown type it returns the current
     * scale, so reapplying it changes nothing.
     */
    private float getScaleForCurrentViewType() {
        switch (this.viewType) {
            case 3: { // actual size
                return 1;
            }
            case 1: { // fit width
                return scaleLimits.fitWidthScale;
            }
            case 2: { // fit height
                return scaleLimits.fitHeightScale;
            }
            case 0: { // fit screen
                return scaleLimits.fitScreenScale;
            }
            default: {
                return this.scale;
            }
        }
    }

    /**
     * On-screen content size: intrinsic pixels times density times zoom, rounded up; 0 when there
     * is no drawable.
     */
    private int getScaledContentHeight() {
        int height = getDrawable() != null ? getDrawable().getIntrinsicHeight() : 0;
        return (int) Math.ceil(height * scale * baseScale);
    }

    private int getScaledContentWidth() {
        int width = getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
        return (int) Math.ceil(width * scale * baseScale);
    }

    /**
     * Computes the fit limits only on the first call that sees a positive view size. Each fit
     * scale is view size over density-scaled content size, clamped to 0.01..8: a 1080x1920 view
     * with 2160x1080 content gives 0.5 for width, about 1.78 for height and 0.5 for fit screen.
     */
    public final void updateFit() {
        if (!initialized) {
            int w = getWidth();
            int h = getHeight();
            if (w > 0 && h > 0) {
                float viewWidth = getViewWidth();
                float viewHeight = getViewHeight();
                // The floor of 1 avoids dividing by zero when there is no drawable or it is empty.
                float measuredWidth = Math.max(1, getContentWidth());
                float measuredHeight = Math.max(1, getContentHeight());

                float widthScale = viewWidth / measuredWidth;
                widthScale = Math.min(Math.max(widthScale, 0.01f), 8f);
                float heightScale = viewHeight / measuredHeight;
                heightScale = Math.min(Math.max(heightScale, 0.01f), 8f);
                float fitScreenScale = Math.min(widthScale, heightScale);
                // True only when the content is strictly smaller than the view on both axes; in
                // that case actual size becomes the default type.
                boolean realSizeSmallerThanView = (viewWidth > measuredWidth)
                                                  && (viewHeight > measuredHeight);

                scaleLimits = new ContentScaleValues(
                    widthScale,
                    heightScale,
                    fitScreenScale,
                    realSizeSmallerThanView);

                // A manually chosen scale (4) is kept; otherwise show actual size (3) or fit screen (0).
                if (viewType != 4) {
                    viewType = realSizeSmallerThanView ? 3 : 0;
                }

                initialized = true;
            }
        }
    }

    /**
     * Creates the detectors, scroller, fling runnable, the animators (fit 200 ms, zoom 400 ms) and
     * their listeners, and installs the touch listener. The MATRIX scale type makes the view draw
     * through the matrix that applyScale sets.
     */
    public final void initialize(Context context) {
        initialized = false;
        scale = baseScale = context.getResources().getDisplayMetrics().density;
        GestureListener gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flinger = new FlingRunnable();

        ScaleListener scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        fitAnimator = new ValueAnimator();
        fitAnimator.setDuration(200);
        FitAnimationListener fitListener = new FitAnimationListener();
        fitAnimator.addUpdateListener(fitListener);
        fitAnimator.addListener(fitListener);

        zoomAnimator = new ValueAnimator();
        zoomAnimator.setDuration(400);
        ZoomAnimationListener zoomAnimationListener = new ZoomAnimationListener();
        zoomAnimator.addUpdateListener(zoomAnimationListener);
        zoomAnimator.addListener(zoomAnimationListener);

        TouchListener touchListener = new TouchListener();
        this.setOnTouchListener(touchListener);
        this.setOnGenericMotionListener(touchListener);

        this.setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * Rebuilds the matrix from scratch: scale by zoom times density, then translate by half of any
     * spare width and height to centre small content. this.scale is assigned first so that the
     * insets use the new size; viewType and scroll are left unchanged.
     */
    public final void applyScale(float scale) {
        this.scale = scale;
        Matrix m = imageMatrix;
        // Integer halving: 101 spare pixels give an inset of 50.
        float offsetX = Math.max(0, (getWidth() - getScaledContentWidth()) / 2);
        float offsetY = Math.max(0, (getHeight() - getScaledContentHeight()) / 2);
        m.reset();
        float localScale = this.scale * baseScale;
        m.postScale(localScale, localScale);
        m.postTranslate(offsetX, offsetY);
        this.setImageMatrix(this.imageMatrix);
    }

    /**
     * Used by the pinch handler; switching to manual type 4 keeps layout passes from resetting the
     * zoom.
     */
    public void setScale(float scale) {
        this.viewType = 4;
        applyScale(scale);
    }

    /**
     * Animates from the current scale to the target type's scale. It is ignored when that type is
     * already current or is outside 0..4. viewType is assigned before getScaleForCurrentViewType
     * so the lookup returns the target; for type 4 the target equals the current scale.
     */
    public void animateToViewType(int viewType) {
        if (viewType != this.viewType) {
            zoomAnimator.cancel();
            if (viewType == 0 || viewType == 1
                || viewType == 2 || viewType == 3
                || viewType == 4) {
                this.viewType = viewType;
                float scale = getScaleForCurrentViewType();
                zoomAnimator.cancel();
                zoomAnimator.setFloatValues(this.scale, scale);
                zoomAnimator.start();
            }
        }
    }

    /**
     * A new bitmap runs updateFit, which only has an effect on the first sized pass, applies the
     * scale for the type and re-clamps the scroll to the new content size.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        updateFit();

        applyScale(getScaleForCurrentViewType());
        // Scrolling to the current offsets only re-clamps them into the new range.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped without a drawable, since the fit values need a content size.
        if (getDrawable() != null) {
            updateFit();
            applyScale(getScaleForCurrentViewType());
            scrollTo(getScrollX(), getScrollY());
        }
    }

    /**
     * Every scroll, including drags and fling steps, is clamped to 0..max on each axis.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())),
                       Math.max(0, Math.min(y, getMaxScrollY())));
    }

    /**
     * Content size at zoom 1 (density only), which updateFit divides the view size by.
     */
    @Override
    public int getContentWidth() {
        int width = getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
        return (int) Math.ceil(width * baseScale);
    }

    @Override
    public int getContentHeight() {
        int height = getDrawable() != null ? getDrawable().getIntrinsicHeight() : 0;
        return (int) Math.ceil(height * baseScale);
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    /**
     * While a listener is set: when the FULLSCREEN flag is clear it shows the app bar and fades
     * the background from bbd_black to the theme's secondary background; when the flag is set it
     * hides the bar and fades back to bbd_black.
     */
    @Override
    public void onWindowSystemUiVisibilityChanged(int visible) {
        super.onWindowSystemUiVisibilityChanged(visible);
        ItemMarker listener = this.windowUiListener;
        if (listener != null) {
            ImageViewerActivity activity = ((ActivityHolder) listener).activity;
            boolean mainTlayout = (visible & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
            if (mainTlayout) {
                activity.appBar.setVisibility(View.VISIBLE);
                activity.animateBackgroundColor(
                    activity.getColor(R.color.bbd_black),
                    AppHelpers.resolveThemeColor(activity, R.attr.colorCommonBackgroundSecondary));
            } else {
                activity.appBar.setVisibility(View.GONE);
                activity.animateBackgroundColor(
                    AppHelpers.resolveThemeColor(activity, R.attr.colorCommonBackgroundSecondary),
                    activity.getColor(R.color.bbd_black));
            }
        }
    }
}
