/*
 * Forwards security status changes to the launcher button: the new risk level is stored on the
 * button's view model and, when a listener is attached, pushed to that view.
 */
package app.launcher.status;

import app.bis.security.model.RiskLevel;
import app.security.SecurityStatusSource;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.button.LauncherButtonViewModel;

public class ButtonStateListener implements SecurityStatusSource.StatusListener {
    public final LaunchpadButtonController viewModelHolder;

    public ButtonStateListener(LaunchpadButtonController viewModelHolder) {
        this.viewModelHolder = viewModelHolder;
    }

    @Override
    public void onStatusChanged(RiskLevel newStatus) {
        LauncherButtonViewModel buttonViewModel = viewModelHolder.buttonViewModel;
        buttonViewModel.securityStatus = newStatus;
        LauncherButtonViewModel.LauncherButtonViewListener listener = buttonViewModel.listener;
        // The listener must be a LauncherButtonView for this cast to succeed.
        if (listener != null) {
            ((LauncherButtonView) listener).onSecurityStatusChanged(newStatus);
        }
    }
}
