/*
 * Restores touch input on an activity by clearing the not-touchable window flag that
 * LaunchButtonClickListener sets while the launcher opens.
 */
package app.launcher;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ClearWindowFlagRunnable implements Runnable {
    /**
     * Held weakly so the delayed post does not keep a finished activity alive; if it was
     * collected, run does nothing.
     */
    public final WeakReference<Activity> activityRef;

    public ClearWindowFlagRunnable(LaunchpadButtonManager launchpadButtonManager, WeakReference<Activity> weakReference) {
        this.activityRef = weakReference;
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
