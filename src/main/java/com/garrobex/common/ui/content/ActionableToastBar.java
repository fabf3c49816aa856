package com.garrobex.common.ui.content;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.message.body.ToastActionClickListener;
import app.message.body.ToastRetryRunnable;
import b.a.notes.db.NotesContract;
import app.notes.list.AppHelpers;
import app.notes.list.NoteListQuery;
import app.notes.list.UndoToastListener;

import com.garrobex.common.ui.R;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * A toast bar with an actionable link.
 */
public final class ActionableToastBar extends FrameLayout {
    /** The resource for the undo icon. */
    public static final int REVERT_ICON_RES = R.drawable.commonui_ic_menu_revert_holo_dark;

    /** Interface for listening for visibility changes in the ActionableToastBar. */
    public interface VisibleListener {
        /** Called when the ActionableToastBar is shown. */
        void onShow();

        /** Called when the ActionableToastBar is hidden. */
        void onHide();
    }

    /** Used to keep a reference of the a given toast operation. */
    public interface ToastOperation {
    }

    /**
     * Content of a toast shown by {@link ActionableToastBar#show}.
     */
    public static class ToastConfig {
        /** The description text. */
        public CharSequence text;

        /** The action text. */
        public CharSequence actionText;

        /** The icon resource. */
        public int iconResId;
    }

    /** The content view of this view. */
    public View contentView;

    /** Text view containing whatever information we want to inform user about. */
    public TextView descriptionText;

    /** Icon looking like an arrow to the left of the action text. */
    public ImageView actionIcon;

    /** Icon for the description. */
    public ImageView descriptionIcon;

    /** Text view for the action text. */
    public TextView actionText;

    /**
     * Listener, if set, will be notified when the ActionableToastBar is shown/hidden.
     */
    public VisibleListener visibleListener;

    /** The current operation. */
    public ToastOperation operation;

    /** Set once the toast bar has been dismissed; cleared when a toast is shown. */
    public boolean visible = true;

    /** Used to time the auto-hiding of this ActionableToastBar. */
    public final Handler handler = new Handler();

    /**
     * Runnable posted after a toast is shown; removed when the toast bar is dismissed.
     */
    public final Runnable hideRunnable = new ToastRetryRunnable(this);

    /**
     * Built on first use by getShowAnimation and reused for every later show.
     */
    public Animator showAnimator;

    /**
     * Built on first use by getHideAnimation and reused for every later animated dismiss.
     */
    public Animator hideAnimator;

    public void setOnVisibleListener(VisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }

    public ActionableToastBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lazily inflates the fade-out once. When it ends, the content is left at alpha 0 and GONE,
     * the same state as a dismiss without animation.
     */
    private Animator getHideAnimation() {
        if (hideAnimator == null) {
            hideAnimator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.commonui_actionable_toastbar_fade_out);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Alpha and visibility are set at the end so the bar stops taking touches and
                    // space only after it has faded.
                    contentView.setAlpha(0);
                    contentView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The target is the inner content view, not this FrameLayout, so this view keeps its
            // place in the parent.
            hideAnimator.setTarget(contentView);
        }
        return hideAnimator;
    }

    /**
     * Lazily inflates the fade-in once. The content must be made VISIBLE on start because an
     * earlier dismiss leaves it GONE.
     */
    private Animator getShowAnimation() {
        if (showAnimator == null) {
            showAnimator = AnimatorInflater.loadAnimator(getContext(),
                    R.animator.commonui_actionable_toastbar_fade_in);
            showAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    contentView.setVisibility(View.VISIBLE);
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
            });
            showAnimator.setTarget(contentView);
        }
        return showAnimator;
    }

    /**
     * Dismiss the toast bar.
     *
     * @param animate Animate the dismissal.
     * @param reason Why the toast bar is hidden.
     */
    public final void dismiss(final boolean animate, final int reason) {
        // A true value in visible means the bar is already dismissed, so the deletion and text
        // reset below run at most once per shown toast.
        final boolean alreadyDismissed = visible;
        visible = true;
        // The pending auto-hide is cancelled on every call, even a repeated one.
        handler.removeCallbacks(hideRunnable);

        if (!alreadyDismissed) {
            if (animate) {
                getHideAnimation().start();
            } else {
                contentView.setAlpha(0);
                contentView.setVisibility(View.GONE);
            }

            // The operation is not cleared here; show replaces it. Any non-null operation must be
            // an UndoToastListener or this cast throws.
            if (operation != null) {
                UndoToastListener undo = (UndoToastListener) operation;
                NotesMainActivity activity = undo.activity;
                Long[] noteIds = undo.noteIds;
                // Reason 2 keeps the notes; any other reason deletes them.
                if (reason != 2) {
                    // For noteIds {4, 7} this builds "_id IN (4,7)".
                    String selection = "_id IN (" + TextUtils.join(",", noteIds) + ")";
                    activity.getContentResolver().delete(NotesContract.NOTES_URI, selection, null);
                }
                NoteListQuery listQuery = activity.queryBuilder;
                // Reloads when the query has not started, or when it still leaves out ids. The
                // excluded ids are then reset to null.
                if (!listQuery.started || !AppHelpers.equalsNullSafe(listQuery.excludedIds, null)) {
                    listQuery.excludedIds = null;
                    listQuery.reloadLoader();
                }
            }

            // Clear the description text.
            descriptionText.setText("");
        }

        // Let the listener know we've hidden the toast bar.
        if (visibleListener != null) {
            // The listener is told on every call, including a dismiss of a bar that was already
            // hidden.
            visibleListener.onHide();
        }
    }

    /**
     * @param config Configuration for the new toast bar.
     * @param hideDelayMillis The length of time to display the toast.
     * @param canReplace Whether a visible toast should be replaced by this one.
     *        Otherwise, it will return false and not show the new one.
     * @return Whether this is showing a new toast or not.
     */
    public boolean show(final ToastConfig config, final long hideDelayMillis,
            final boolean canReplace, final ToastOperation operation) {
        final ViewParent parent = getParent();

        // A false visible means a toast is still up. Replacing it goes through dismiss with reason
        // 3, so the previous operation's notes are deleted first.
        if (!visible) {
            if (canReplace) {
                // Hide this without an animation.
                dismiss(false, 3);
            } else {
                // Nothing is changed when replacing is not allowed.
                return false;
            }
        }

        // This must come after the dismiss above, or that dismiss would act on the new operation
        // instead of the previous one.
        this.operation = operation;

        // Only the action icon is used; the description icon stays hidden.
        descriptionIcon.setVisibility(View.GONE);
        // A zero icon id means no action icon.
        final int resId = config.iconResId;
        if (resId == 0) {
            actionIcon.setVisibility(View.GONE);
        } else {
            actionIcon.setImageResource(resId);
            actionIcon.setVisibility(View.VISIBLE);
        }

        // Set the text values.
        descriptionText.setText(config.text);
        actionText.setText(config.actionText);

        // Marks the bar as showing before the fade-in, so a dismiss during the animation still
        // runs its cleanup.
        visible = false;
        getShowAnimation().start();

        if (parent instanceof CoordinatorLayout) {
            // Position this bar relative to the views it depends on.
            final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            // This requires the layout params to carry a Behavior whenever the parent is a
            // CoordinatorLayout.
            final CoordinatorLayout.Behavior behavior =
                    ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior();
            final List<View> dependencies = coordinatorLayout.getDependencies(this);
            // The translation is reset first so that with no dependencies the bar sits at its
            // laid-out position. Each dependency can then move it.
            setTranslationY(0);
            for (View dependency : dependencies) {
                behavior.onDependentViewChanged(coordinatorLayout, this, dependency);
            }
        }

        // Hide the new ActionableToastBar after some time.
        handler.postDelayed(hideRunnable, hideDelayMillis);

        // Let the listener know we've shown the toast bar.
        if (visibleListener != null) {
            visibleListener.onShow();
        }

        return true;
    }

    public ToastOperation getOperation() {
        return operation;
    }

    /**
     * The row layout is attached to this view here, but its child fields stay null until
     * onFinishInflate. show and dismiss must not run before that.
     */
    public ActionableToastBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.commonui_actionable_toast_row, this, true);
    }

    /**
     * Used to move the {@link ActionableToastBar} based on a visible Snackbar.
     */
    public static class Behavior extends CoordinatorLayout.Behavior {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Only a Snackbar's layout counts as a dependency, so only Snackbars move this bar.
         */
        public boolean isSnackbar(View dependency) {
            return dependency instanceof Snackbar.SnackbarLayout;
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child,
                View dependency) {
            return isSnackbar(dependency);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                View dependency) {
            return updateTranslation((ActionableToastBar) child,
                    dependency);
        }

        /**
         * Always returns true, reporting that the child's position may have changed.
         */
        public boolean updateTranslation(ActionableToastBar child, View dependency) {
            if (dependency.getVisibility() == View.VISIBLE) {
                // Measure the ActionableToastBar first so that its height is known,
                // then place it directly above the dependency.
                WindowManager wm = (WindowManager) child.getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // This gets the screen width of the device
                Point screenSize = new Point();
                display.getSize(screenSize);

                // The bar may not be laid out yet, so it is measured here with at most the screen
                // width and any height to get its height.
                child.measure(MeasureSpec.makeMeasureSpec(screenSize.x, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // Example: a Snackbar at translationY 0 and a bar 120 px tall give -120, placing
                // the bar right on top of the Snackbar.
                float translationY = dependency.getTranslationY() - child.getMeasuredHeight();
                child.setTranslationY(translationY);
            } else {
                // Reset the child translationY;
                child.setTranslationY(0);
            }
            return true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Reason 0 is not 2, so a pending operation's notes are deleted when the view leaves the
        // window. The dismiss has no animation because the view is going away.
        dismiss(false, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // These ids come from the row inflated in the constructor. All fields used by show and
        // dismiss are set here.
        contentView = findViewById(R.id.content);
        descriptionIcon = (ImageView) findViewById(R.id.description_icon);
        descriptionText = (TextView) findViewById(R.id.description_text);
        View actionButton = findViewById(R.id.action_button);
        actionIcon = (ImageView) findViewById(R.id.action_icon);
        actionText = (TextView) findViewById(R.id.action_text);

        // Only the action button is clickable. The description area has no click handling.
        actionButton.setOnClickListener(new ToastActionClickListener(this));
    }

}
