/*
 * Adds the coachmark container to the manager's main container once configuration is available,
 * retrying on the manager's handler every 200 ms until then. When it proceeds it clears the
 * manager's pending coachmark task and sets a transition-clearing layout transition before adding
 * the view.
 */
package app.launcher;

import android.view.ViewGroup;

import launcher.util.LauncherLog;

public class ButtonAddRunnable implements Runnable {
    public final LaunchpadButtonManager launcher;

    public ButtonAddRunnable(LaunchpadButtonManager manager) {
        this.launcher = manager;
    }

    @Override
    public void run() {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "run start");
        if (launcher.config == null) {
            // Reposts itself, so the runnable keeps polling until config becomes non-null.
            launcher.handler.postDelayed(this, 200L);
        } else {
            launcher.pendingCoachmarkTask = null;
            if (launcher.mainContainer == null) {
                return;
            }
            launcher.mainContainer.setLayoutTransition(launcher.new ClearTransitionOnEnd());
            // addView throws if the child already has a parent, so the container is detached from
            // any parent first.
            if (launcher.coachmarkContainer.getParent() != null) {
                ((ViewGroup) launcher.coachmarkContainer.getParent()).removeView(launcher.coachmarkContainer);
            }
            launcher.mainContainer.addView(launcher.coachmarkContainer, launcher.createLayoutParams());
            LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "run end");
        }
    }
}
