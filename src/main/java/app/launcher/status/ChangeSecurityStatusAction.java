/*
 * Queued action that switches the security badge to a new risk level by scaling the badge out,
 * applying the status and scaling it back in. One shared end listener drives both stages, using
 * pendingApply to tell which animation has just finished.
 */
package app.launcher.status;

import android.animation.Animator;

import app.bis.security.model.RiskLevel;
import android.animation.AnimatorListenerAdapter;
import app.notes.list.AppHelpers;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import launcher.util.LauncherLog;

/**
 * Action changes  security status. Badge is redrawn after performing action
 */
public class ChangeSecurityStatusAction extends Action {
    public BisSecurityBadgeViewModel badgeModel;
    public RiskLevel status;
    public Animator currentAnimator;
    /**
     * False until applyStatus runs; the end listener reads it to decide between applying the
     * status and completing.
     */
    public boolean pendingApply;
    public final Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (pendingApply) {
                notifyCompleted();
            } else {
                applyStatus();
            }
        }
    };


    public ChangeSecurityStatusAction(BisSecurityBadgeViewModel badgeModel, RiskLevel status) {
        this.badgeModel = badgeModel;
        this.status = status;
    }

    @Override
    public void perform() {
        LauncherLog.logInfoTagged("ChangeSecurityStatusAction", "LAUNCHER_LIB LBIS",
                "ChangeSecurityStatusAction perform action, status:" + status);
        if (badgeModel.securityStatus.equals(status)) {
            notifyCompleted();
            return;
        }
        //to hide badge properly we need hide it and only then change state
        if (badgeModel.getBadgeScaleX() != 0 && badgeModel.getBadgeScaleY() != 0) {
            currentAnimator = AppHelpers.createBadgeScaleAnimator(badgeModel, 0, animationEndListener);
            currentAnimator.start();
        } else {
            // A badge already at zero scale on either axis is hidden, so the status is applied
            // without the scale-out.
            applyStatus();
        }
    }

    /**
     * Trace for a visible badge changing to a level other than NONE: scale to 0, the end listener
     * sees pendingApply false and calls this, the status is set, scale to 1, the end listener sees
     * true and completes. For NONE the badge stays at scale 0 and the action completes here.
     */
    public final void applyStatus() {
        badgeModel.setSecurityStatus(status);
        pendingApply = true;
        if (status != RiskLevel.NONE) {
            currentAnimator = AppHelpers.createBadgeScaleAnimator(badgeModel, 1, animationEndListener);
            currentAnimator.start();
        } else {
            notifyCompleted();
        }
    }
}
