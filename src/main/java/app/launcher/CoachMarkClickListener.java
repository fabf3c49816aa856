/*
 * Dismisses the coachmark when it is tapped: records coachmark id 1 as seen, removes the coachmark
 * and its container from the layout, then refreshes button visibility and the overlay helper for
 * the manager's activity.
 */
package app.launcher;

import android.view.View;

import launcher.util.LauncherLog;

public class CoachMarkClickListener implements View.OnClickListener {
    public final View coachMark;
    public final LaunchpadButtonManager launcher;

    public CoachMarkClickListener(LaunchpadButtonManager manager, View coachMark) {
        this.launcher = manager;
        this.coachMark = coachMark;
    }

    @Override
    public void onClick(View v) {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "coachmark onClick");

        if (launcher.coachmarkContainer != null) {
            synchronized (CoachMarkStore.class) {
                // HashSet.add returns false when 1 is already present, so the store is only
                // written on the first dismissal.
                if (CoachMarkStore.loadCoachMarks().add(1)) {
                    CoachMarkStore.saveCoachMarks();
                }
            }
            launcher.coachmarkContainer.setLayoutTransition(launcher.new ClearTransitionOnEnd());
            launcher.coachmarkContainer.removeView(coachMark);
            launcher.mainContainer.removeView(launcher.coachmarkContainer);
            launcher.coachmarkContainer = null;
            launcher.updateButtonVisibility(false);
            LaunchpadButtonManager.overlayHelper.onActivityChanged(launcher.activity);
        }
    }
}
