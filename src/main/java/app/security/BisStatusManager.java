/*
 * Turns risk-level changes into an ordered sequence of launcher button animations. The constructor
 * takes a source from SecurityProviderFactory and registers itself as its listener. If the source
 * is enabled, it applies the current level at once. Each update replaces whatever is still pending
 * in the executor. The blocked and warned flags, changed by start callbacks of the queued badge
 * actions, pick which badge is shown.
 */
package app.security;

import app.launcher.status.ActionExecutor;
import app.launcher.status.Action;
import app.launcher.status.ChangeButtonAlphaAction;
import app.launcher.status.ChangeSecurityStatusAction;
import app.launcher.status.PulseBadgeAction;
import app.launcher.status.ShowBadgeAction;
import app.launcher.status.LaunchpadButtonController;
import app.bis.security.model.RiskLevel;
import launcher.util.LauncherLog;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;

import java.util.LinkedList;
import java.util.List;

public class BisStatusManager implements SecurityStatusSource.StatusListener {
        public interface ActionConfig {

    }

    /**
     * Cast to LaunchpadButtonController whenever actions are built, so it must be one or building
     * throws ClassCastException.
     */
    public final ActionConfig config;
    public final ActionExecutor actions;

    public final BisSecurityBadgeViewModel viewModel = new BisSecurityBadgeViewModel();
    public final SecurityStatusSource provider;

    public BisSecurityBadgeView blockedView;
    public BisSecurityBadgeView warnView;
    /**
     * Cleared by ResetStatusRunnable and set from warned by ApplyPendingRunnable when their badge
     * starts.
     */
    public boolean blocked;
    public boolean warned;

    public BisStatusManager(ActionExecutor actions, ActionConfig config) {
        provider = SecurityProviderFactory.create();

        this.actions = actions;
        this.config = config;

        provider.listeners.add(this);
        if (provider.isEnabled()) {
            updateStatus(provider.getThreatLevel2());
        }
    }

    public final void updateStatus(RiskLevel status) {
        LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueUpdateSecurityStatusAction new status:" + status);
        RiskLevel currentStatus = viewModel.securityStatus;
        LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueUpdateSecurityStatusAction current status:" + currentStatus);

        boolean canSkip = false;
        // An update is skipped only when nothing is running, no status change is queued and the
        // level equals the one shown. For example, NONE arriving while NONE is displayed and the
        // executor is idle does nothing.
        if (actions.currentAction == null) {
            Action action = actions.findLastAction(new ActionPredicate(this));
            canSkip = action == null && currentStatus.equals(status);
        }
        if (!canSkip) {
            LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "cancelAllPending clear");
            // Pending actions are dropped before the new sequence is queued, so the newest level's
            // animations replace stale ones.
            actions.pendingActions.clear();
            List<Action> newActions = createUpdateSecurityStatusActions(status);
            LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "enqueueAll");
            actions.pendingActions.addAll(newActions);
            actions.executePendingActions();
        }
    }

    /**
     * The sequence always starts by making the button opaque and ends by restoring its default
     * alpha, with the status change or badge and an optional pulse in between.
     */
    private List<Action> createUpdateSecurityStatusActions(RiskLevel status) {
        LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "createUpdateSecurityStatusActions status:" + status);
        List<Action> actions = new LinkedList<>();
        actions.add(new ChangeButtonAlphaAction(((LaunchpadButtonController) config).buttonViewModel, ChangeButtonAlphaAction.AlphaState.OPAQUE));
        Action action;
        // When blocked and not warned, the level is not applied directly; instead, the blocked
        // badge's start callback sets it and clears blocked. Otherwise the level is applied, and
        // the warn badge follows when warned is set and the level is not NONE.
        if (!blocked || warned) {
            actions.add(new ChangeSecurityStatusAction(viewModel, status));
            if (warned && status != RiskLevel.NONE) {
                action = new ShowBadgeAction(viewModel, warnView);
                action.startCallbacks.add(new ApplyPendingRunnable(this));
                actions.add(action);
            }
        } else {
            action = new ShowBadgeAction(viewModel, blockedView);
            action.startCallbacks.add(new ResetStatusRunnable(this, status));
            actions.add(action);
        }
        // Any level other than NONE pulses the badge.
        boolean threatDetected = status != RiskLevel.NONE;
        if (threatDetected) {
            actions.add(new PulseBadgeAction(viewModel));
        }
        actions.add(new ChangeButtonAlphaAction(((LaunchpadButtonController) config).buttonViewModel, ChangeButtonAlphaAction.AlphaState.DEFAULT));
        return actions;
    }

    @Override
    public void onStatusChanged(RiskLevel status) {
        LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "onSecurityStatusUpdated status:" + status);
        updateStatus(status);
    }

}
