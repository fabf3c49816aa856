/*
 * Keeps the launcher button and the security badges in step with the activity in front. The
 * constructor creates BisStatusManager over the shared action queue, copies the provider's current
 * threat level into the button model, and registers a ButtonStateListener for later changes.
 * onActivityChanged rebinds the button view when it changes and queues an alpha change: opaque on
 * the launchpad activity, default elsewhere. When the security provider is enabled, it also
 * rebinds the badge views and decides from the risk level whether to queue a badge display.
 */
package app.launcher.status;

import android.app.Activity;
import android.view.View;

import app.security.BisStatusManager;
import app.security.SetFlagRunnable;
import app.security.SecurityStatusSource;
import app.bis.security.model.RiskLevel;
import app.launcher.status.ActionFilter;
import app.launcher.status.StateActionFilter;
import launcher.util.LauncherLog;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;
import com.solmetro.launcher.bis.view.BisShieldView;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.button.LauncherButtonViewModel;

import java.util.Iterator;

public class LaunchpadButtonController implements BisStatusManager.ActionConfig, ActionExecutor.ActionExecutorHost {
    /**
     * StateActionFilter does not override equals, so the remove in onActivityChanged matches the
     * add only because both use this one instance.
     */
    public static final ActionFilter opaqueFilter = new StateActionFilter(ChangeButtonAlphaAction.AlphaState.OPAQUE);

    public final BisStatusManager bisManager;
    public final ActionExecutor actionQueue = new ActionExecutor(this);
    public LauncherButtonView buttonView;
    public final LauncherButtonViewModel buttonViewModel = new LauncherButtonViewModel();

    public LaunchpadButtonController() {
        bisManager = new BisStatusManager(actionQueue, this);
        SecurityStatusSource provider = bisManager.provider;

        // initialize current status
        RiskLevel securityStatus = provider.getThreatLevel2();

        buttonViewModel.securityStatus = securityStatus;
        LauncherButtonViewModel.LauncherButtonViewListener modelListener = buttonViewModel.listener;
        // Setting the field directly does not notify anyone, so an attached view is told of the
        // initial status here.
        if (modelListener != null) {
            ((LauncherButtonView) modelListener).onSecurityStatusChanged(securityStatus);
        }
        // add status listener
        provider.listeners.add(new ButtonStateListener(this));
    }

    public void onActivityChanged(final Activity newActivity) {
        LauncherButtonView launchpadButton = ((LauncherButtonView)newActivity.findViewById(R.id.launchpadButtonContainer));

        if (launchpadButton == null || launchpadButton.getVisibility() == View.VISIBLE) {
            // a button view that exists but is hidden is left as it is
            if (buttonView != launchpadButton) {
                // An activity without the button clears buttonView, while one with a visible
                // button binds it; the alpha and badge steps below run in both cases.
                buttonView = launchpadButton;
                if (buttonView != null) {
                    buttonView.setModel(buttonViewModel);
                    // Runs after setModel, so the queued actions act on a view that already has
                    // the model bound.
                    actionQueue.executePendingActions();
                }
            }
        } else {
            return;
        }

        final boolean isLaunchpadActivity = newActivity instanceof LaunchPadActivity;

        if (isLaunchpadActivity) {
            // While on the launchpad, this filter lets through every action except alpha changes
            // to a state other than OPAQUE.
            actionQueue.listeners.add(opaqueFilter);
        } else {
            actionQueue.listeners.remove(opaqueFilter);
        }

        final ChangeButtonAlphaAction.AlphaState targetAlphaState = isLaunchpadActivity
                ? ChangeButtonAlphaAction.AlphaState.OPAQUE
                : ChangeButtonAlphaAction.AlphaState.DEFAULT;

        // Compares against the last queued alpha action, so moving between two launchpad
        // activities does not queue a second OPAQUE change.
        final ChangeButtonAlphaAction lastAlphaAction = (ChangeButtonAlphaAction) actionQueue.findLastAction(new ChangeAlphaActionPredicate(this));
        if (lastAlphaAction == null || !lastAlphaAction.alphaState.equals(targetAlphaState)) {
            actionQueue.enqueueAction(new ChangeButtonAlphaAction(buttonViewModel, targetAlphaState));
        }

        LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "onActivityChanged activity:" + newActivity);
        if (bisManager.provider.isEnabled()) {
            // attach the security badges of the new activity
            LauncherButtonView launchpadButtonView = (LauncherButtonView) newActivity.findViewById(R.id.launchpadButtonContainer);
            BisSecurityBadgeView shieldBadge = null;
            // A missing button leaves blockedView null, and then no launchpad badge is updated or
            // targeted below.
            bisManager.blockedView = launchpadButtonView == null ? null : launchpadButtonView.getBisBadge();
            BisShieldView shieldView = (BisShieldView) newActivity.findViewById(R.id.shieldViewContainer);
            if (shieldView != null) {
                shieldBadge = shieldView.getBisBadge();
            }
            bisManager.warnView = shieldBadge;
            BisSecurityBadgeView launchpadBadge = bisManager.blockedView;
            LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "updateViews");
            if (launchpadBadge != null) {
                // With the shield enabled, the live badge model goes to the shield badge and the
                // launchpad badge gets BisSecurityBadgeViewModel.INSTANCE.
                launchpadBadge.setModel(bisManager.blocked ? BisSecurityBadgeViewModel.INSTANCE : bisManager.viewModel);
            }
            if (bisManager.blocked && shieldBadge != null) {
                shieldBadge.setModel(bisManager.viewModel);
            }

            LauncherLog.logInfoTagged("BisStatusManager", "LAUNCHER_LIB LBIS", "enqueueShowBadgeOnIfNeeded");
            ActionExecutor badgeExecutor = bisManager.actions;
            LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "cancelAllPending");
            // Drops every pending ShowBadgeAction before deciding below whether to queue one for
            // this activity.
            Iterator<Action> iterator = badgeExecutor.pendingActions.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof ShowBadgeAction) {
                    iterator.remove();
                }
            }
            bisManager.warned = isLaunchpadActivity;
            // On the launchpad, any provider level above the lowest ordinal is copied into the
            // badge model.
            if (isLaunchpadActivity && bisManager.provider.getThreatLevel2().ordinal() > 0) {
                bisManager.viewModel.setSecurityStatus(bisManager.provider.getThreatLevel2());
            }
            // The launchpad shows a badge for any ordinal above 0; other activities show one only
            // above 3. For example, ordinal 2 shows a badge only on the launchpad, while ordinal 4
            // shows it everywhere. The target is the shield badge on the launchpad and the button
            // badge elsewhere.
            boolean highRisk = bisManager.viewModel.securityStatus.ordinal() > 3;
            if ((isLaunchpadActivity && bisManager.viewModel.securityStatus.ordinal() > 0) || highRisk) {
                Action showBadgeAction = new ShowBadgeAction(bisManager.viewModel, isLaunchpadActivity ? shieldBadge : launchpadBadge);
                showBadgeAction.completionCallbacks.add(new SetFlagRunnable(bisManager, isLaunchpadActivity));
                badgeExecutor.enqueueAction(showBadgeAction);
            }
        }
    }

}
