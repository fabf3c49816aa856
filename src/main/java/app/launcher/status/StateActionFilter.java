/*
 * Lets through every action except a ChangeButtonAlphaAction whose alpha state differs from the
 * state given at construction. LaunchpadButtonController uses it with OPAQUE.
 */
package app.launcher.status;

import app.launcher.status.Action;
import app.launcher.status.ChangeButtonAlphaAction;

/**
 * Filter ChangeButtonAlpha actions by it's state
 */
public class StateActionFilter implements ActionFilter {
    public ChangeButtonAlphaAction.AlphaState state;

    public StateActionFilter(final ChangeButtonAlphaAction.AlphaState state) {
        this.state = state;
    }

    @Override
    public boolean accept(final Action action) {
        if (action instanceof ChangeButtonAlphaAction) {
            return ((ChangeButtonAlphaAction)action).alphaState.equals(state);
        }
        return true;
    }
}
