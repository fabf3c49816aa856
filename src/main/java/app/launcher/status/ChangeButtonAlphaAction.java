/*
 * Queued action that fades the launcher button between half and full opacity by animating the view
 * model's buttonAlpha property over 800 ms, completing when the animation ends or at once when
 * nothing needs to change.
 */
package app.launcher.status;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;

import android.animation.AnimatorListenerAdapter;
import com.solmetro.launcher.button.LauncherButtonViewModel;
import launcher.util.LauncherLog;

import java.util.Objects;

/**
 * Action changes button alpha. Alpha is changed after performing action.
 */
public class ChangeButtonAlphaAction extends Action {
    public LauncherButtonViewModel buttonViewModel;
    public AlphaState alphaState;
    /**
     * Completion depends on this listener, so the executor's next action waits for the whole fade.
     */
    public Animator.AnimatorListener animationEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            notifyCompleted();
        }
    };

    public enum AlphaState {
        DEFAULT, OPAQUE
    }

    public ChangeButtonAlphaAction(LauncherButtonViewModel buttonViewModel, AlphaState alphaState) {
        this.buttonViewModel = buttonViewModel;
        this.alphaState = alphaState;
    }


    @Override
    public void perform() {
        LauncherLog.logInfoTagged("ChangeButtonAlphaAction", "LAUNCHER_LIB LBIS",
                "ChangeButtonAlphaAction perform action, value:" + alphaState);
        //skip action if alpha is the same
        if ((buttonViewModel.getButtonAlpha() == 1 ? AlphaState.OPAQUE :
                AlphaState.DEFAULT).equals(alphaState)) {
            notifyCompleted();
            return;
        }
        float alpha;
        Objects.requireNonNull(alphaState);
        switch (alphaState) {
            // Any state other than OPAQUE, which in this enum means DEFAULT, targets 0.5.
            default:
                alpha = 0.5f;
                break;
            case OPAQUE:
                alpha = 1;
                break;
        }
        LauncherLog.logInfoTagged("ChangeButtonAlphaAction", "LAUNCHER_LIB LBIS", "createButtonAlphaAnimator");
        // A single target value makes the animator start from the current buttonAlpha, e.g. 0.5 to
        // 1 for OPAQUE; the view model needs a matching buttonAlpha setter.
        ObjectAnimator animator = ObjectAnimator.ofFloat(buttonViewModel, "buttonAlpha", alpha);
        animator.setDuration(800L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(animationEndListener);
        animator.start();
    }
}
