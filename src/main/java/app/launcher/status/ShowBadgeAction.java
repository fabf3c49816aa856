/*
 * Queued action that puts a badge view model onto the badge view with a scale-in animation, first
 * scaling out a badge that is fully shown. A shared end listener, switching on badgeShown, moves
 * from the scale-out to showBadge and from the scale-in to completion.
 */
package app.launcher.status;

import android.animation.Animator;

import android.animation.AnimatorListenerAdapter;
import app.notes.list.AppHelpers;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;
import launcher.util.LauncherLog;

/**
 * Sets the badge model on the badge view and scales the badge in.
 */
public class ShowBadgeAction extends Action {
    public final BisSecurityBadgeView badgeView;
    public final BisSecurityBadgeViewModel badgeModel;
    public boolean badgeShown;
    public final Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (!badgeShown) {
                showBadge();
            } else {
                ShowBadgeAction.this.notifyCompleted();
            }
        }
    };

    public ShowBadgeAction(BisSecurityBadgeViewModel badgeViewModel, BisSecurityBadgeView badgeView) {
        this.badgeView = badgeView;
        this.badgeModel = badgeViewModel;
    }

    @Override
    public void perform() {
        LauncherLog.logInfoTagged("ShowBadgeOnAction", "LAUNCHER_LIB LBIS", "ShowBadgeOnAction perform action");

        // Completes immediately when the view already holds an equal model, so nothing animates.
        if (this.badgeView != null && this.badgeModel.equals(this.badgeView.getModel())) {
            notifyCompleted();
            return;
        }

        // Only a scaleX of exactly 1 triggers the scale-out; a partly scaled badge goes straight
        // to showBadge.
        if (badgeModel.getBadgeScaleX() == 1) {
            AppHelpers.createBadgeScaleAnimator(badgeModel, 0, animationEndListener).start();
        } else {
            showBadge();
        }
    }


    public final void showBadge() {
        LauncherLog.logInfoTagged("ShowBadgeOnAction", "LAUNCHER_LIB LBIS", "setupAndShowBadge");

        // With no view the action completes without showing anything, even after a scale-out has
        // run.
        if (this.badgeView == null) {
            notifyCompleted();
            return;
        }

        this.badgeView.setModel(this.badgeModel);
        // Set before the scale-in starts so its end completes the action instead of calling
        // showBadge again.
        this.badgeShown = true;
        LauncherLog.logInfoTagged("ShowBadgeOnAction", "LAUNCHER_LIB LBIS",
                "setupAndShowBadge badge animation");
        Animator badgeScaleAnimator = AppHelpers.createBadgeScaleAnimator(this.badgeModel, 1, animationEndListener);
        badgeScaleAnimator.start();
    }
}
