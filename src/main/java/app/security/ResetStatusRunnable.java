/*
 * Start callback for the blocked badge: clears the manager's blocked flag and writes the stored
 * level straight into the badge view model.
 */
package app.security;

import app.bis.security.model.RiskLevel;

public class ResetStatusRunnable implements Runnable {
    public final BisStatusManager manager;
    public final RiskLevel action;

    public ResetStatusRunnable(BisStatusManager manager, RiskLevel action) {
        this.manager = manager;
        this.action = action;
    }

    public void run() {
        manager.blocked = false;
        manager.viewModel.setSecurityStatus(action);
    }
}
