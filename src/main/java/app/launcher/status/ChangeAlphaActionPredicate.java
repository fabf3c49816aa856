/*
 * Matches any action that is a ChangeButtonAlphaAction, for example when searching the queue with
 * ActionExecutor.findLastAction.
 */
package app.launcher.status;

import java.util.function.Predicate;

public class ChangeAlphaActionPredicate implements Predicate<Action> {

    public ChangeAlphaActionPredicate(LaunchpadButtonController loader) {
    }

    @Override
    public boolean test(Action action) {
        return action instanceof ChangeButtonAlphaAction;
    }
}
