/*
 * Applies positions reported by LauncherPositioner to the launcher button through its margins,
 * then refreshes button visibility whether or not the position was valid.
 */
package app.launcher;

import android.view.View;
import android.view.ViewGroup;

import geometry.Point2;
import launcher.util.LauncherLog;

public class PositionUpdateListener implements LauncherPositioner.PositionListener {
    public final LaunchpadButtonManager launcher;

    public PositionUpdateListener(LaunchpadButtonManager manager) {
        this.launcher = manager;
    }

    @Override
    public void onPositionChanged(Point2 position, boolean valid) {
        if (valid) {
            int x = position.x;
            int y = position.y;
            View buttonView = launcher.findButtonView();
            if (buttonView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();
                // In RTL layouts the x offset is applied as a right margin
                if (launcher.mainContainer.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // Example: container width 1080, x 100 and button width 150 give a right
                    // margin of 1080 - 100 - 150 = 830, so the button's left edge still sits 100
                    // px from the left.
                    layoutParams.setMargins(0, y, launcher.mainContainer.getWidth() - x - buttonView.getWidth(), 0);
                } else {
                    layoutParams.setMargins(x, y, 0, 0);
                }
                // Clears any vertical translation so the top margin alone sets the y position.
                buttonView.setTranslationY(0.0F);
                buttonView.setLayoutParams(layoutParams);
            }
        }
        launcher.updateButtonVisibility(false);
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "onPositionUpdated pos: " + position + ", valid: " + valid);
    }
}
