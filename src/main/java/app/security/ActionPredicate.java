/*
 * Matches actions that change the security status; BisStatusManager uses it to find out whether
 * such a change is still queued.
 */
package app.security;

import app.launcher.status.Action;
import app.launcher.status.ChangeSecurityStatusAction;

import java.util.function.Predicate;

public class ActionPredicate implements Predicate<Action> {

    public ActionPredicate(BisStatusManager manager) {
    }

    public boolean test(Action item) {
        return item instanceof ChangeSecurityStatusAction;
    }
}
