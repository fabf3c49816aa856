/*
 * Places a draggable launcher button over the content of whichever activity is in front.
 * ActivityTracker keeps a stack of started and resumed activities and calls attachToActivity for
 * the top one. attachToActivity moves the activity's content views into a main container and a sub
 * container under the window's root view. onResume then posts showLauncherButton, which adds the
 * button, runs handleLayoutChange to size the positioner, and schedules the coach mark. Listeners
 * on EventBus and the container's layout changes re-run the visibility and layout steps; button,
 * positioner, coach mark and activity are shared instance fields, while the forced-visibility flag
 * and overlayHelper are static.
 */
package app.launcher;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.launcher.R;
import com.solmetro.launcher.button.LauncherButtonView;

import app.notes.list.AppHelpers;
import customization.icons.IconCache;
import customization.icons.IconManager;
import app.filter.ActivityFilter;
import geometry.Point2;
import geometry.Size;
import geometry.SizeF;
import b.c.c.layout.CoordinatorLayoutFactory;
import b.c.c.layout.RelativeLayoutFactory;
import b.c.c.layout.ViewFactory;
import app.push.PushRegistrar;
import app.launcher.status.LaunchpadButtonController;
import app.webapp.WebAppsResponse.AppStoreType;
import launcher.util.EventBus;
import launcher.util.LauncherLog;
import launcher.util.UiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

public class LaunchpadButtonManager {

    private static final String TAG = "LAUNCHER_LIB";

    public static String packageName;
    /**
     * Drag payload shared by every drag the button starts; it carries one empty item under a
     * launcher-specific MIME type.
     */
    public static final ClipData dragClipData = new ClipData("", new String[]{"com.solmetro.launcher/launcher-data"}, new ClipData.Item(""));

    /**
     * Created lazily by handleLayoutChange the first time a layout pass gets past its checks;
     * stays null until then, which makes isAuthorized false and keeps the button hidden.
     */
    public LauncherPositioner config;
    public Activity activity;
    /**
     * Built when the manager is constructed, so it posts to that thread's Looper; only the delayed
     * coach mark task goes through it.
     */
    public Handler handler = new Handler();

    /**
     * Container that holds the activity content and the launcher button
     */
    public ViewGroup mainContainer;
    /**
     * Holds the activity's original content views; sits inside mainContainer beside the button and
     * the coach mark.
     */
    public ViewGroup subContainer;

    public ViewGroup coachmarkContainer;

    /**
     * Size of the button container in pixels
     */
    public int containerSize;

    /**
     * Padding of the button in pixels
     */
    public int buttonPadding;


    /**
     * Static, so one controller is shared by every manager; it is told about each activity the
     * button is shown on.
     */
    public static LaunchpadButtonController overlayHelper = new LaunchpadButtonController();

    // indicates whether launcher button is allowed to be visible
    public static boolean launcherForcedVisible = true;

    // true while the launchpad activity is visible
    public boolean inFullScreenVideo;

    /**
     * Delayed coach mark task, kept so cancelShowCoachmark can remove it before it runs; null when
     * nothing is pending.
     */
    public Runnable pendingCoachmarkTask;



    /**
     * Stores the forced flag globally and re-runs the normal visibility check (false means do not
     * force-hide).
     */
    public final EventBus.EventListener2<Boolean> visibilityChangeListener = new EventBus.EventListener2<Boolean>() {
        @Override
        public void onEvent(Boolean visible) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher button visibility forced to " + visible);
            launcherForcedVisible = visible;
            updateButtonVisibility(false);

        }
    };


    public final EventBus.EventListener2<EventBus.EventType> activityChangeListener = new EventBus.EventListener2<EventBus.EventType>() {
        @Override
        public void onEvent(EventBus.EventType eventType) {
            updateButtonVisibility(false);
        }
    };

    /**
     * Acts only on a change to authorized; a change to unauthorized leaves the button as it is.
     * Push registration also needs isAuthorized(), which needs a positioner and an accepted app
     * store type.
     */
    public final EventBus.EventListener2<Boolean> authorizedStateListener = new EventBus.EventListener2<Boolean>() {
        @Override
        public void onEvent(Boolean authorized) {
            if (authorized) {
                if (isAuthorized()) {
                    PushRegistrar.start();
                }
                onResume();
            }
        }
    };

    /**
     * Icon and customization events both rebuild the button image; applyButtonIcon ignores a null
     * view, so these are harmless before the button exists.
     */
    public final EventBus.EventListener2<EventBus.EventType> iconUpdateListener = new EventBus.EventListener2<EventBus.EventType>() {
        @Override
        public void onEvent(EventBus.EventType eventType) {
            applyButtonIcon((LauncherButtonView) findButtonView());
        }
    };

    public final EventBus.EventListener2<Boolean> customizationStateListener = new EventBus.EventListener2<Boolean>() {
        @Override
        public void onEvent(Boolean toEnable) {
            applyButtonIcon((LauncherButtonView) findButtonView());
        }
    };

    /**
     * Hides the button while the flag is true; when it clears, the controller is told about the
     * current activity again.
     */
    public final EventBus.EventListener2<Boolean> launchpadVisibilityListener = new EventBus.EventListener2<Boolean>() {
        @Override
        public void onEvent(Boolean lpVisible) {
            inFullScreenVideo = lpVisible;
            updateButtonVisibility(false);

            if (!inFullScreenVideo && activity != null) {
                overlayHelper.onActivityChanged(activity);
            }
        }
    };

    // Re-layout the button when the container bounds change
    public final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only a real change of any edge counts, so a layout pass with the same bounds does
            // not schedule another recalculation.
            boolean changed = left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom;
            if (changed && AuthorizationManager.getInstance().isAuthorized()) {
                requestLayoutChange();
            }
        }
    };

    /**
     * Retargets the manager to a new activity: hides the old button, stores the activity and its
     * dimensions, finds the root view, then reuses or builds the containers.
     */
    public static void attachToActivity(LaunchpadButtonManager launcher, Activity activity) {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Activity changed to " + activity);

        // Passing true when moving off a previous activity force-hides that button; with no
        // previous activity, the normal visibility rules apply instead.
        launcher.updateButtonVisibility(launcher.activity != null);
        launcher.setActivity(activity);

        // Starts from the window's decor view; the labelled block below may swap it for a
        // DecorCaptionView child.
        ViewGroup wrappedViewGroup = (ViewGroup) launcher.activity.getWindow().getDecorView();

        // On ChromeOS and Samsung devices the content may be hosted by a DecorCaptionView; use it as the root if found
        findRoot:
        {
            if (UiUtils.isChromeOs(launcher.activity) || Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "ChomeOS=true");
                for (int i = 0; i < wrappedViewGroup.getChildCount(); i++) {
                    View v = wrappedViewGroup.getChildAt(i);
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "child view:" + v.getClass().getSimpleName());
                    if ("com.android.internal.widget.DecorCaptionView".equalsIgnoreCase(v.getClass().getCanonicalName())) {
                        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Using DecorCaptionView as a root view");
                        wrappedViewGroup = (ViewGroup) v;
                        break findRoot;
                    }
                }
            }
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Using DecorView as a root view");
        }


        // A container with this id means this activity was wrapped on an earlier visit, for
        // example after returning from another activity.
        launcher.mainContainer = wrappedViewGroup.findViewById(R.id.launcher_main_container);

        if (launcher.mainContainer != null) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Activity already wrapped. Reusing containers.");
            launcher.subContainer = wrappedViewGroup.findViewById(R.id.launcher_main_sub_container);
            launcher.coachmarkContainer = wrappedViewGroup.findViewById(R.id.launcher_coachmark_container);
            // Recalculates only once a positioner exists; before that, the first calculation
            // happens through onResume's posted task.
            if (launcher.config != null) {
                launcher.handleLayoutChange();
            }
        } else {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Wrapping activity view hierarchy.");

            // Move the original activity content views into our own container.
            List<View> replacementViews = new ArrayList<>();
            // Decides whether the child counting below applies; it is only true when the
            // DecorCaptionView lookup above chose that view as the root.
            boolean isDecorCaptionView = "com.android.internal.widget.DecorCaptionView".equalsIgnoreCase(wrappedViewGroup.getClass().getCanonicalName());

            int i = 0;
            int child = 0;
            while (i < wrappedViewGroup.getChildCount()) {
                View originalView = wrappedViewGroup.getChildAt(i);

                // Count the children of a DecorCaptionView
                if ((UiUtils.isChromeOs(activity) || Build.MANUFACTURER.equalsIgnoreCase("Samsung")) && isDecorCaptionView) {
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "DecorCaptionView child:" + child);
                    // The counter increases before the check, so the first child sees 1 and the
                    // second sees 2. With children A, B, C: A is moved, B stays and i becomes 1,
                    // then C (now at index 1) sees 3 and is moved.
                    ++child;
                }



                // Do not move navigation bar layer and systemBar layer, nor the second DecorCaptionView child.
                // A removed view shifts the next child into the same index, so the index only advances when a view stays.
                if (originalView.getId() != android.R.id.navigationBarBackground && originalView.getId() != android.R.id.statusBarBackground && (child != 2)) {
                    replacementViews.add(originalView);
                    wrappedViewGroup.removeView(originalView);
                }
                else {
                    ++i;
                }
            }

            // AppCompat activities get a coordinator-style container and others a relative layout;
            // createLayoutParams makes the same choice so the params match the container type.
            ViewFactory factory;
            if (launcher.activity instanceof AppCompatActivity) {
                factory = new CoordinatorLayoutFactory();
            } else {
                factory = new RelativeLayoutFactory();
            }

            launcher.mainContainer = factory.createView(launcher.activity);
            launcher.mainContainer.setId(R.id.launcher_main_container);

            // Multi-window workaround for Samsung: point DecorView's private mContentRoot field at the new container.
            if(Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                try {
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher Button: Applying workaround for multiwindow mode by fixing value of DecoreView.mContentRoot field");
                    // Looks the field up on the root's runtime class; if that class has no such
                    // field, the exception is logged and wrapping goes on without it.
                    Field field = wrappedViewGroup.getClass().getDeclaredField("mContentRoot");
                    field.setAccessible(true);
                    field.set(wrappedViewGroup, launcher.mainContainer);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher Button: Applying workaround for multiwindow mode failed " + e);
                }

            }
            // The new container fills the root and takes the place of the moved views; the system
            // bar backgrounds stay beside it.
            wrappedViewGroup.addView(launcher.mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            launcher.subContainer = new DragBlockingLayout(launcher, launcher.activity);
            launcher.subContainer.setId(R.id.launcher_main_sub_container);

            // put activity content into the new root
            launcher.mainContainer.addView(launcher.subContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Re-adds the moved views in their original order with their own layout params, so the
            // activity's layout stays the same inside the sub container.
            for (int j = 0; j < replacementViews.size(); ++j) {
                View originalView = replacementViews.get(j);
                launcher.subContainer.addView(originalView, originalView.getLayoutParams());
            }


            // Registered only when the containers are first built; on the reuse path the listener
            // is already on the existing container, so it is not added twice.
            launcher.mainContainer.addOnLayoutChangeListener(launcher.layoutChangeListener);
        }

    }

    /**
     * Cancels a pending coach mark task, then detaches the coach mark container if it exists. It
     * is also called when no coach mark is shown, where it only clears the pending task.
     */
    public static void hideCoachmark(LaunchpadButtonManager launcher) {
        launcher.cancelShowCoachmark();
        if (launcher.coachmarkContainer != null) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Remove coach mark");
            // The transition removes itself once its animation ends, so only this removal is
            // animated.
            launcher.coachmarkContainer.setLayoutTransition(launcher.new ClearTransitionOnEnd());
            if(launcher.coachmarkContainer.getParent() != null)
                ((ViewGroup)launcher.coachmarkContainer.getParent()).removeView(launcher.coachmarkContainer);
            launcher.mainContainer.removeView(launcher.coachmarkContainer);
            launcher.coachmarkContainer = null;
        }
    }

    /**
     * Detaches the manager from its activity: removes the button, drops the pending coach mark and
     * every container reference, and clears the activity. It does nothing if there is no activity
     * or window.
     */
    public static void removeButtonFromActivity(LaunchpadButtonManager launcher) {
        if(launcher.activity == null || launcher.activity.getWindow() == null)
            return;
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, new StringBuilder("Remove Launcher button from activity ").append(launcher.activity).toString());
        View button = launcher.findButtonView();
        if (button != null) {
            launcher.mainContainer.removeView(button);
        }
        launcher.cancelShowCoachmark();
        launcher.coachmarkContainer = null;
        launcher.subContainer = null;
        launcher.mainContainer = null;
        // Passing null clears the activity and logs an error; the container size and padding keep
        // their last values.
        launcher.setActivity(null);
    }

    /**
     * Registers each listener on EventBus under its event name; none is unregistered in this
     * class, so the manager stays subscribed for the rest of its life.
     */
    public LaunchpadButtonManager() {
        EventBus.register(visibilityChangeListener, Boolean.class, "launcher_visibility_change");
        EventBus.register(activityChangeListener, EventBus.EventType.class, "update_launch_button");
        EventBus.register(authorizedStateListener, Boolean.class, "gd_authorized_state_changed");
        EventBus.register(iconUpdateListener, EventBus.EventType.class, "customization_icon_update");
        EventBus.register(customizationStateListener, Boolean.class, "customization_state_changed");
        EventBus.register(launchpadVisibilityListener, Boolean.class, "launchpad_activity_visibility_change");
    }

    /**
     * Sizes the coach mark container to the visible frame plus the hidden offset; for example a
     * 1080-wide frame with a 24 px left offset gives width 1104.
     */
    public final ViewGroup.LayoutParams createLayoutParams() {
        ViewFactory factory;
        int width = config.containerSize.width + config.containerOffset.width;
        int height = config.containerSize.height + config.containerOffset.height;
        if (activity instanceof AppCompatActivity) {
            factory = new CoordinatorLayoutFactory();
        } else {
            factory = new RelativeLayoutFactory();
        }
        return factory.createLayoutParams(width, height);
    }

    /**
     * A layout transition that clears itself from its container after each transition ends, so
     * later changes to that container are not animated.
     */
    public class ClearTransitionOnEnd extends LayoutTransition {
        public ClearTransitionOnEnd() {
            addTransitionListener(
                    new TransitionListener() {
                        @Override
                        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                        }
                        @Override
                        public void endTransition(LayoutTransition transition, ViewGroup container,  View view, int transitionType) {
                            container.setLayoutTransition(null);
                        }
                    });
        }
    }

    /**
     * Contains callbacks dispatching activity lifecycle.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        
        /**
         * Holds a Configuration orientation constant (portrait or landscape), not a Surface
         * rotation value.
         */
        public int lastOrientation;
        /**
         * Weak references, so the stack never keeps a finished activity alive; cleared entries are
         * dropped in updateLauncherForTopActivity. Each activity appears at most once, because
         * every push is preceded by removeActivity.
         */
        public Stack<WeakReference<Activity>> activityStack = new Stack<>();
        public LaunchpadButtonManager launcher;
        public ActivityFilter visibilityChecker;

        public ActivityTracker(LaunchpadButtonManager launcher, ActivityFilter visibilityChecker) {
            this.launcher = launcher;
            this.visibilityChecker = visibilityChecker;

        }

        /**
         * Moves the activity to the top of the stack and attaches the manager to the top activity.
         */
        public void trackActivity(Activity activity) {
            // Skipped activities never enter the stack, so the button is never attached to them.
            if (shouldSkipActivity(activity)) {
                return;
            }

            // Remove Activity if it's already in the stack and add it again on top. Make sure that the
            // top of the stack always corresponds to the latest front activity.
            removeActivity(activity);
            activityStack.push(new WeakReference<>(activity));
            updateLauncherForTopActivity();
        }

        /**
         * Attaches the manager to the top activity and becomes it active one or removes the manager form its
         * active activity if there is no activity in the stack.
         */
        public final void updateLauncherForTopActivity() {
            // Prunes entries whose activity has been collected before reading the top, so peek
            // never returns a stale, cleared slot while live activities remain below it.
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) {
                    iterator.remove();
                }
            }

            Activity currentActivity = activityStack.empty() ? null : activityStack.peek().get();

            // An empty stack detaches the manager and returns without calling onResume.
            if (currentActivity == null) {
                removeButtonFromActivity(launcher);
                return;
            } else if (launcher.activity != currentActivity) {
                attachToActivity(launcher, currentActivity);
            } else {
                // Same activity: make sure its window accepts touches again
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
            // Runs both after attaching to a new activity and when the same activity comes back,
            // so the button is re-shown and re-laid out each time.
            launcher.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                
            // Restore the orientation saved by onActivitySaveInstanceState, if any
            int rotation = lastOrientation = currentRotation(activity);

            if (savedInstanceState != null) {
                // The saved value takes priority over the one just measured; removing the key
                // keeps it out of the activity's own restored state.
                lastOrientation = savedInstanceState.getInt("screen_rotation", rotation);
                savedInstanceState.remove("screen_rotation");
            }

            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityCreated activity:" + activity);
        }
        @Override
        public void onActivityStarted(Activity activity) {
            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityStarted activity:" + activity);
            // Start and resume both call trackActivity; the second call only moves the activity
            // back to the top and refreshes.
            trackActivity(activity);
        }

        /**
         * Any rotation other than 0 or 180 degrees counts as landscape, so ROTATION_90 and
         * ROTATION_270 both give ORIENTATION_LANDSCAPE.
         */
        public final int currentRotation(Activity activity) {
            int or = activity.getWindowManager().getDefaultDisplay().getOrientation();
            if (or != Surface.ROTATION_0 && or != Surface.ROTATION_180)
                return Configuration.ORIENTATION_LANDSCAPE;
            else
                return Configuration.ORIENTATION_PORTRAIT;

        }

        @Override
        public void onActivityResumed(Activity activity) {
            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityResumed activity:" + activity);
            trackActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityPaused activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }

            int orientation = activity.getResources().getConfiguration().orientation;

            // With a single tracked activity, only the orientation is recorded.
            if (activityStack.size() == 1) {
                lastOrientation = orientation;
            } else if (activity.isInMultiWindowMode() && lastOrientation != orientation && launcher.activity == activity) {
                lastOrientation = orientation;

                if (!shouldSkipActivity(activity)) {
                    LaunchpadButtonManager.hideCoachmark(launcher);
                    removeActivity(activity);
                    updateLauncherForTopActivity();
                }
                removeActivity(activity);
                activityStack.push(new WeakReference<>(activity));
            }
            // Runs on every tracked pause, so a coach mark never stays on an activity that is
            // leaving the front.
            LaunchpadButtonManager.hideCoachmark(launcher);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Save the rotation of activities the launcher is not attached to
            if (launcher.activity != activity) {
                // The attached activity is skipped, so only other activities carry the rotation
                // that onActivityCreated reads back.
                outState.putInt("screen_rotation", currentRotation(activity));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityStopped activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }

            // A screen that another one covered dropped its coach mark when it paused; the one
            // shown now keeps its own
            if (launcher.activity == activity) {
                hideCoachmark(launcher);
            }
            // The stopped activity leaves the stack and the manager moves to the new top, or
            // detaches if the stack is now empty.
            removeActivity(activity);
            updateLauncherForTopActivity();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LauncherLog.logInfoTagged(ActivityTracker.class, TAG, "onActivityDestroyed activity:" + activity);
        }

        /**
         * Removes only the first matching entry, which is enough because an activity is never in
         * the stack twice.
         */
        public final void removeActivity(Activity activity) {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                if (Objects.equals(activity, iterator.next().get())) {
                    iterator.remove();
                    break;
                }
            }
        }

        /**
         * Floating windows are always skipped; for other windows the result is whatever the
         * filter's accepts returns.
         */
        public final boolean shouldSkipActivity(Activity activity) {
            if (activity.getWindow().isFloating()) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher doesn't support floating activities. Skipping.");
                return true;
            }
            return visibilityChecker.accepts(activity);

        }
    }

    /**
     * During touch: stores down point and turns the motion into a drag operation.
     * During drag: updates the button position from drag location events.
     */
    public class DragTouchListener implements View.OnDragListener, View.OnTouchListener {
        public final View targetView;
        public float downX, downY;
        /**
         * Token passed as the drag's local state; onDrag compares against it on versions before
         * API 28.
         */
        public final Object dragLock = new Object();
        /**
         * Set when a move passes the threshold and cleared on ACTION_DRAG_ENDED; on API 28 and
         * above it is what admits drag events.
         */
        public boolean dragStarted;

        public DragTouchListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"onTouch ACTION_DOWN");
                    // Coordinates are relative to the button, and the move check below compares
                    // against them.
                    downX = event.getX();
                    downY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"onTouch ACTION_MOVE");

                    // We need to determine whether user drags the button or just presses it.
                    // If touch position was not moved farther than the threshold it is not a drag.
                    if (Math.abs(event.getX() - downX) > AppHelpers.dpToPx(25.0f, activity) || Math.abs(event.getY() - downY) > AppHelpers.dpToPx(25.0f, activity)) {
                        // For example, with a threshold of 25 dp as converted by
                        // AppHelpers.dpToPx, a move that stays within that distance on both axes
                        // is still a press, and the button keeps its click.
                        dragStarted = true;

                        if (Build.VERSION.SDK_INT >= 28) {
                            v.startDragAndDrop(dragClipData, new View.DragShadowBuilder(v) {
                                @Override
                                public void onProvideShadowMetrics(Point size, Point touch) {
                                    // A 2x2 shadow with its touch point at the centre leaves
                                    // almost nothing drawn under the finger; the button itself is
                                    // moved from the ACTION_DRAG_LOCATION events.
                                    size.set(2, 2);
                                    touch.set(1, 1);
                                }
                            }, dragLock, 0);
                        } else {
                            v.startDrag(dragClipData, new View.DragShadowBuilder(), dragLock, 0);
                        }
                        // Consumes the move only once a drag starts; every other event returns
                        // false, so the button's own touch handling still produces clicks.
                        return true;
                    }
            }
            return false;
        }

        @Override
        public boolean onDrag(View view, DragEvent event) {
            // On API 28+ rely on the dragStarted flag; earlier versions match the drag's local state (dragLock).
            if ((Build.VERSION.SDK_INT >= 28 && !dragStarted) || (Build.VERSION.SDK_INT < 28 && event.getLocalState() != dragLock)) {
                return false;
            }

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"onDrag ACTION_DRAG_STARTED");
                    // Returning true here is what makes the platform send this listener the later
                    // location and end events.
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    LauncherPositioner localConfig = config;
                    // Subtracts half the button size so the finger lands on the button's centre;
                    // with x = 500 and a width of 120, the value is 440. It is named center but
                    // holds that offset position.
                    Point2 center = new Point2((int) event.getX() - targetView.getWidth() / 2, (int) event.getY() - targetView.getHeight() / 2);
                    if (localConfig.isPositionChanged()) {
                        localConfig.updatePosition(center);
                    }
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"onDrag ACTION_DRAG_ENDED");
                    // Falls through to return false; the flag reset lets the next drag be detected
                    // afresh.
                    dragStarted = false;
            }
            return false;
        }
    }

    /**
     * Does nothing until AuthorizationManager reports authorized. Otherwise it refreshes
     * visibility and queues showButtonTask on the container, so the button work runs on the UI
     * thread after the current pass.
     */
    public void onResume() {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"onResume");

        if (!AuthorizationManager.getInstance().isAuthorized()) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher Button: hosting app is not authorized to show launcher button");
            return;
        }

        updateButtonVisibility(false);

        if (mainContainer == null) {
            LauncherLog.logErrorTagged(LaunchpadButtonManager.class, TAG, "Launcher Button: onResume: views container is not ready");
        } else {
            mainContainer.post(showButtonTask);
        }
    }

    // UI Thread
    public final Runnable showButtonTask = new Runnable() {
        @Override
        public void run() {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"run");

            showLauncherButton();
        }
    };

    /**
     * Debounces layout work: each call drops the pending task and posts a new one 100 ms out, so
     * three calls 30 ms apart produce a single handleLayoutChange, 100 ms after the last call.
     */
    public final void requestLayoutChange() {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"requestLayoutChangeHandler");
        if(mainContainer != null) {
            mainContainer.removeCallbacks(layoutChangeTask);
            mainContainer.postDelayed(layoutChangeTask, 100);
        }
    }

    public final Runnable layoutChangeTask = new Runnable() {
        @Override
        public void run() {
            handleLayoutChange();
        }
    };



    /**
     * Recalculates the Launchpad button position.
     */
    public final void handleLayoutChange() {
        // Start position for a newly built positioner; it is overwritten below once a valid
        // container size is known.
        SizeF position = LauncherPositioner.NO_POSITION;

        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "handleLayoutChange");
        if(mainContainer == null) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "handleLayoutChange mContainer == null");
            return;
        }

        Rect containerRect = new Rect();
        mainContainer.getWindowVisibleDisplayFrame(containerRect);

        // Retries later when the visible frame is still empty, or when its bottom is above 80% of
        // the container height. For example, with a 2000 px container, a frame ending at 1500 px
        // is below the 1600 px limit, so the pass is retried.
        if ((containerRect.width() == 0 && containerRect.height() == 0) ||
                containerRect.bottom < mainContainer.getHeight() * 0.8) {
            requestLayoutChange();
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "handleLayoutChange return");
            return;
        }

        boolean fullScreenVideoModeDetected = false;
        if (activity != null) {
            if(activity.isInMultiWindowMode()) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "Launcher doesn't support FullScreenVideoMode in multiwindow/popup mode.");
            }
            else {
                View decor = activity.getWindow().getDecorView();

                View navigationBarLayer = decor.findViewById(android.R.id.navigationBarBackground);
                View systemBarLayer = decor.findViewById(android.R.id.statusBarBackground);
                // Full-screen is assumed only when both bar backgrounds exist and both measure
                // zero height; a missing view counts as not full-screen.
                if (navigationBarLayer != null && navigationBarLayer.getMeasuredHeight() == 0) {
                    if (systemBarLayer != null && systemBarLayer.getMeasuredHeight() == 0) {
                        // It looks like Modern fullscreen is activated
                        fullScreenVideoModeDetected = true;
                    }
                }
            }
        }

        if (!fullScreenVideoModeDetected) {
            LauncherPositioner localConfig = this.config;

            if (localConfig == null) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, "initConfiguration");
                // Copies the pixel values loaded by setActivity into the positioner as columns and
                // margin, both when it is created and on every later pass.
                int padding = buttonPadding;
                int columns = containerSize;
                PositionUpdateListener listener = new PositionUpdateListener(this);
                this.config = new LauncherPositioner(position, columns, padding, 120, listener, null);
                if (isAuthorized()) {
                    PushRegistrar.start();
                }
                localConfig = this.config;
            } else {
                int columns = containerSize;
                localConfig.margin = buttonPadding;
                localConfig.columns = columns;
            }


            Size globalSize = new Size(containerRect.width(), containerRect.height());


            int[] viewOrigin = new int[2];
            mainContainer.getLocationOnScreen(viewOrigin);
            // How far the visible frame starts to the right of the container on screen.
            int leftHiddenPart = containerRect.left - viewOrigin[0];
            int topHiddenPart = (UiUtils.isChromeOs(activity)) ? containerRect.top - viewOrigin[1] : containerRect.top;



            // Offsets larger than 50 dp are treated as 0, so only small insets shift the button.
            // For example, a 24 px status bar top is kept, while a 300 px gap becomes 0.
            Size globalOffset = new Size(leftHiddenPart > AppHelpers.dpToPx(50.0f, activity) ? 0 : leftHiddenPart,
                    topHiddenPart > AppHelpers.dpToPx(50.0f, activity) ? 0 : topHiddenPart);

            // If the available size becomes negative, reset the container size to zero and skip the calculation.
            Size container = new Size(globalSize.width - (localConfig.columns + 2 * localConfig.margin), globalSize.height - (localConfig.columns + 2 * localConfig.margin));
            if (container.height < 0 || container.width < 0) {
                localConfig.containerSize = Size.ZERO;
                localConfig.container = Size.ZERO;
                localConfig.position = LauncherPositioner.NO_POSITION;
                // In the too-small case the listener gets the current rect and flag, with the size
                // and position already reset.
                localConfig.positionListener.onPositionChanged(localConfig.launcherRect, localConfig.isPositionChanged());
            } else {
                localConfig.container = container;
                localConfig.containerOffset = globalOffset;
                localConfig.containerSize = globalSize;

                // Saved fractions of the container from an earlier drag; -1 is the default for
                // each key when nothing was stored.
                SizeF restoredPosition = new SizeF(LauncherConfig.config.getFloat("launcherPositionPartLeft", -1), LauncherConfig.config.getFloat("launcherPositionPartTop", -1));

                localConfig.position = restoredPosition;
                Point2 preferredCenter;

                // Initialize by default position in bottom-right corner and let positioner calculate valid position.
                if (restoredPosition.equals(LauncherPositioner.NO_POSITION)) {
                    preferredCenter = new Point2(localConfig.containerSize.width, localConfig.containerSize.height - localConfig.rows);
                } else {
                    // Turns the fractions back into pixels. For example, 0.5 of 864 is 432, and
                    // with a 24 px offset x becomes 456.
                    int preferredX = Math.round(localConfig.position.width * localConfig.container.width) + localConfig.containerOffset.width;
                    int preferredY = Math.round(localConfig.position.height * localConfig.container.height) + localConfig.containerOffset.height;
                    preferredCenter = new Point2(preferredX, preferredY);

                }
                localConfig.updatePosition(preferredCenter);
            }

            ViewGroup coachRoot = this.coachmarkContainer;
            if (coachRoot != null) {
                // Keeps the coach mark sized to the new frame and offset computed above.
                coachRoot.setLayoutParams(createLayoutParams());
            }

            // Request a new layout pass when the system bars become visible again.
            View navigationBarLayer = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
            if (navigationBarLayer != null) {
                View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int i) {
                        if (i == View.SYSTEM_UI_FLAG_VISIBLE) { // System bar became visible.
                            requestLayoutChange();
                        }
                    }
                };
                // Setting the listener again replaces the one set on the previous pass, so only
                // one stays registered.
                navigationBarLayer.setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);

            }
            return;
        }


        // In full-screen the positioner is left alone and the whole check runs again after the
        // debounce delay.
        requestLayoutChange();
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"handleLayoutChange inFullScreenVideoMode");

    }

    /**
     * Stores the activity and reloads the container size and button padding from its resources, so
     * they follow that activity's density and configuration.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
        if (activity == null) {
            LauncherLog.logErrorTagged(LaunchpadButtonManager.class, TAG, "mActivity is null");
        } else {
            Resources resources = activity.getResources();
            containerSize = resources.getDimensionPixelSize(R.dimen.launcher_button_container_size);
            buttonPadding = resources.getDimensionPixelSize(R.dimen.launcher_button_padding);
        }
    }

    /**
     * Adds the button to the current container or brings it forward, recalculates the layout, and
     * schedules the coach mark when one is due.
     */
    private void showLauncherButton() {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"showLauncherButton START");
        if (activity == null) {
            return;
        }

        View button = findButtonView();
        if (button == null) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"inflateButton");
            IconManager iconManager = IconManager.instance;
            UiUtils.DensityBucket density = UiUtils.getDensityBucket(activity);
            // Start loading the customization icons once, where the service is configured; its
            // answer says whether customization is enabled
            synchronized (iconManager) {
                // Starts the icon request only when none is running, the service is configured and
                // no config has arrived yet; holding the IconManager lock stops two threads from
                // starting it together.
                if (!iconManager.updating.get() && iconManager.configured && !iconManager.hasReceivedConfig) {
                    iconManager.updating.set(true);
                    iconManager.iconComparator = new IconManager.IconComparator(density);
                    iconManager.customizationRequest.requestCustomization();
                }
            }
            LauncherButtonView buttonView = (LauncherButtonView)LayoutInflater.from(activity).inflate(R.layout.launchpad_button, mainContainer, false);
            // Added hidden; updateButtonVisibility decides later when it becomes visible.
            buttonView.setAlpha(0.5f);
            buttonView.setVisibility(View.INVISIBLE);
            this.applyButtonIcon(buttonView);

            mainContainer.addView(buttonView);
            DragTouchListener listener = new DragTouchListener(buttonView);
            buttonView.setOnTouchListener(listener);
            // Drag events go to the container, because the finger leaves the tiny drag shadow and
            // moves over the container; one listener object serves both touch and drag.
            mainContainer.setOnDragListener(listener);
            buttonView.setOnClickListener(new LaunchButtonClickListener(this));
        } else {
            ViewGroup parent = (ViewGroup) button.getParent();
            // The button belongs to another container, so it is moved here and keeps its layout
            // params.
            if (parent != mainContainer) {
                parent.removeView(button);
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"showLauncherButton add button view");
                mainContainer.addView(button, button.getLayoutParams());
            } else {
                // Move button's container into the front of parent container to ensure it will display on top.
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"Bring button view to top");
                button.bringToFront();
            }

        }

        // Runs synchronously here, so the positioner exists before the coach mark check and the
        // visibility rules use it.
        handleLayoutChange();

        if (CoachMarkStore.shouldShowCoachMark(1)) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"showCoachOverlay");

            // A coach mark container that already exists means one is shown or scheduled, so none
            // is built again.
            if (coachmarkContainer == null) {
                StringBuilder builder = new StringBuilder("showCoachOverlay activity:").append(activity);
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,builder.toString());
                coachmarkContainer = new RelativeLayout(activity);
                coachmarkContainer.setId(R.id.launcher_coachmark_container);

                View overlay = LayoutInflater.from(activity).inflate(R.layout.launchpad_coachmark, null);
                overlay.setOnClickListener(new CoachMarkClickListener(this, overlay));
                coachmarkContainer.addView(overlay,  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"scheduleShowCoachmark");
                // Any earlier pending task is dropped before the new one is stored, so at most one
                // coach mark task is queued.
                cancelShowCoachmark();
                pendingCoachmarkTask = new ButtonAddRunnable(this);
                handler.postDelayed(pendingCoachmarkTask, 200);
            }

        }
        overlayHelper.onActivityChanged(activity);
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"showLauncherButton END");
    }

    /**
     * Find the Launchpad button view within the main container.
     * @return the view or null if it was not found.
     */
    public final View findButtonView() {
        // Returns null both when there is no container and when the button has not been inflated
        // yet.
        return mainContainer == null ? null : mainContainer.findViewById(R.id.launchpadButtonContainer);
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    public final void cancelShowCoachmark() {
        if (pendingCoachmarkTask != null) {
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG,"cancelShowCoachmark");
            handler.removeCallbacks(pendingCoachmarkTask);
            pendingCoachmarkTask = null;
        }
    }

    public void applyButtonIcon(LauncherButtonView button) {
        if (button == null) {
            return;
        }

        boolean appliedSuccessfully = false;
        IconManager iconManager = IconManager.instance;
        // Custom icons are used only when customization is both enabled and configured, and both
        // state icons load for the screen's density bucket. In every other case the built-in
        // selector resource is used.
        if (iconManager.enabled && iconManager.configured) {
            UiUtils.DensityBucket density = UiUtils.getDensityBucket(activity);
            Drawable activeIcon = IconManager.instance.getIcon(density, IconCache.IconState.ACTIVE);
            Drawable idleIcon = IconManager.instance.getIcon(density, IconCache.IconState.IDLE);
            if (activeIcon == null || idleIcon == null) {
                LauncherLog.logErrorTagged(this, "Customization Service", "Failed to apply customization : load icons for " + density + " failed");
            } else {
                LauncherLog.logInfoTagged(this, "Customization Service", "Customization icon applied successfully");
                appliedSuccessfully = true;
                StateListDrawable drawable = new StateListDrawable();
                // The pressed entry must come before the empty state set, because
                // StateListDrawable uses the first match and an empty set matches every state.
                drawable.addState(new int[]{android.R.attr.state_pressed}, activeIcon);
                drawable.addState(new int[]{}, idleIcon);
                button.setButtonImageDrawable(drawable);
            }
        }
        if (!appliedSuccessfully) {
            button.setButtonImageResource(R.drawable.launchpad_icon_selector);
        }
    }

    /**
     * Checks the conditions and sets appropriate visibility for the Launchpad button.
     *
     * @param forceHide true if the button should be hidden regardless any global settings.
     */
    public final void updateButtonVisibility(boolean forceHide) {
        View button = findButtonView();
        if (button == null) {
            return;
        }

        // Defaults to INVISIBLE, so passing true, or failing any check, hides the button while
        // keeping its place in the layout.
        int targetVisibility = View.INVISIBLE;

        if (!forceHide) {
            boolean coachMarkWaiting = CoachMarkStore.shouldShowCoachMark(1);

            boolean launcherConfigured = (config != null) && config.isPositionChanged();


            // Visible only when no coach mark is waiting, the button is not forced hidden, a
            // positioner exists and reports a changed position, and the full-screen flag is clear.
            if (!coachMarkWaiting && launcherForcedVisible && launcherConfigured && !inFullScreenVideo) {
                targetVisibility = View.VISIBLE;
            }
        }

        // Setting the visibility only on a change keeps the log quiet and avoids needless view
        // updates.
        if (button.getVisibility() != targetVisibility) {
            StringBuilder builder = new StringBuilder("Launcher Button: set visible to ").append((targetVisibility == View.VISIBLE));
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, TAG, builder.toString());
            button.setVisibility(targetVisibility);
        }
    }

    /**
     * True if the positioner is configured and the app store type is ACCESS, UEM or MISSING.
     */
    public final boolean isAuthorized() {

        // Returns false until handleLayoutChange has built a positioner, even if the store type
        // would pass.
        if (config == null) {
            return false;
        }
        AppStoreType appStoreType = AppStoreType.fromIndex(LauncherConfig.getAppStoreType());
        return (appStoreType == AppStoreType.ACCESS || appStoreType == AppStoreType.UEM || appStoreType == AppStoreType.MISSING);

    }

    public enum ViewMode {
        Exclusive,
        Inclusive
    }

}
