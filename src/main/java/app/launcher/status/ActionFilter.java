package app.launcher.status;

import app.launcher.status.Action;

/**
 * Instances sit in ActionExecutor.filters; see StateActionFilter for one that passes other action
 * kinds.
 */
public interface ActionFilter {
    /**
     * Decides whether action is applicable for current condition
     */
    public boolean accept(Action action);
}
