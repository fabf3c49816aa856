/*
 * Queued action that draws attention to the security badge by pulsing its scale while fading an
 * oval in and later out, all in one AnimatorSet whose end completes the action.
 */
package app.launcher.status;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import android.animation.AnimatorListenerAdapter;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import launcher.util.LauncherLog;

/**
 * Action pulses badge.
 */
public class PulseBadgeAction extends Action {
    public BisSecurityBadgeViewModel badgeModel;

    public PulseBadgeAction(BisSecurityBadgeViewModel badgeModel) {
        this.badgeModel = badgeModel;
    }

    @Override
    public void perform() {
        LauncherLog.logInfoTagged("PulseBadgeAction", "LAUNCHER_LIB LBIS",
                "PulseBadgeAction perform action");
        AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                notifyCompleted();
            }
        };
        LauncherLog.logInfoTagged("ChangeButtonAlphaAction", "LAUNCHER_LIB LBIS", "createPulseBadgeAnimator");
        ObjectAnimator badgePulseAnimator = ObjectAnimator.ofPropertyValuesHolder(badgeModel,
                PropertyValuesHolder.ofFloat("badgeScaleX", 0.65F), PropertyValuesHolder.ofFloat("badgeScaleY", 0.65F));
        badgePulseAnimator.setDuration(900L);
        // Repeat count 3 with REVERSE plays four 900 ms legs, 3600 ms in all; an even number of
        // legs ends at the scale the badge had when the animation began, e.g. 1 to 0.65 to 1 to
        // 0.65 to 1.
        badgePulseAnimator.setRepeatCount(3);
        badgePulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        badgePulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator ovalShowAnimator = ObjectAnimator.ofFloat(badgeModel, "ovalAlpha", 1.0F);
        ovalShowAnimator.setDuration(1000L);
        ovalShowAnimator.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator ovalHideAnimator = ObjectAnimator.ofFloat(badgeModel, "ovalAlpha", 0.0F);
        ovalHideAnimator.setDuration(1000L);
        // Runs from 2700 ms to 3700 ms, after the oval finished appearing at 1000 ms and past the
        // last pulse at 3600 ms.
        ovalHideAnimator.setStartDelay(2700L);
        ovalHideAnimator.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        // playTogether starts all three at once, so the set ends with its longest child at 3700
        // ms, when the end listener completes the action.
        animatorSet.addListener(endListener);
        animatorSet.playTogether(ovalShowAnimator, badgePulseAnimator, ovalHideAnimator);
        animatorSet.start();
    }
}
