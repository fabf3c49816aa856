/*
 * Holds a launcher button's alpha, which starts at 0.5, and its security risk level, which starts
 * at NONE. Setting the alpha also pushes it to the attached view.
 */
package com.solmetro.launcher.button;

import androidx.annotation.Keep;

import app.bis.security.model.RiskLevel;

public class LauncherButtonViewModel {

    public interface LauncherButtonViewListener {
    }

    @Keep
    public void setButtonAlpha(float buttonAlpha) {
        this.buttonAlpha = buttonAlpha;
        // A non-null listener has to be a LauncherButtonView, because it is cast to one.
        if (listener != null) {
            ((LauncherButtonView) listener).setAlpha(buttonAlpha);
        }
    }

    @Keep
    public float getButtonAlpha() {
        return buttonAlpha;
    }

    public LauncherButtonViewListener listener;
    public float buttonAlpha = 0.5f;
    public RiskLevel securityStatus = RiskLevel.NONE;
}
