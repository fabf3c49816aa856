/*
 * Runs queued actions one at a time in FIFO order. enqueueAction appends and tries to start the
 * next action; each started action gets a completion callback that posts an
 * ActionCompletionRunnable, which clears currentAction and starts the following one. Actions only
 * start while the host's button view exists and no action is running, and perform and completion
 * hops go through the handler of the thread that created the executor.
 */
package app.launcher.status;

import android.os.Handler;

import app.launcher.status.ActionFilter;
import launcher.util.LauncherLog;

import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class ActionExecutor {
    public final ActionExecutorHost host;
    public final Handler handler = new Handler();
    public final Deque<Action> pendingActions = new LinkedList<>();
    /**
     * Filters checked before each action starts; one rejection is enough to skip the action.
     */
    public final Set<ActionFilter> listeners = new HashSet<>();
    /**
     * Non-null from the moment an action is started until its ActionCompletionRunnable runs; while
     * set, executePendingActions starts nothing.
     */
    public Action currentAction;

    public ActionExecutor(ActionExecutorHost host) {
        this.host = host;
    }

    public interface ActionExecutorHost {
    }

    public void executePendingActions() {
        LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "executePendingActions");

        // The host must be a LaunchpadButtonController or this cast throws; without a button view,
        // actions stay queued until a later call.
        boolean isButtonViewAvailable = ((LaunchpadButtonController) this.host).buttonView != null;

        // If the button view is available and there's no current action
        if (isButtonViewAvailable && currentAction == null) {
            do {
                // Retrieve the next action from the queue
                final Action nextAction = pendingActions.poll();
                if (nextAction == null) {
                    return;
                }
                // Check if the action passes all filters
                boolean passesFilters = true;

                for (ActionFilter listener : listeners) {
                    // A rejected action has already been polled, so it is dropped rather than kept
                    // for later.
                    if (!listener.accept(nextAction)) {
                        passesFilters = false;
                        break;
                    }
                }

                if (passesFilters) {
                    // Run all start callbacks for the action
                    for (Runnable startCallback : nextAction.startCallbacks) {
                        startCallback.run();
                    }
                    // Set the current action and perform it
                    currentAction = nextAction;
                    // Appended last, so callbacks added before the action started run before the
                    // executor moves on.
                    Runnable onComplete = new Runnable() {
                        @Override
                        public void run() {
                            Objects.requireNonNull(ActionExecutor.this);
                            LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "onActionCompleted");
                            ActionExecutor.this.handler.post(new ActionCompletionRunnable(ActionExecutor.this));
                        }
                    };
                    nextAction.completionCallbacks.add(onComplete);
                    // Perform the action on the handler's thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            nextAction.perform();
                        }
                    });
                }
                // Loop until an action is found that passes all filters
            } while (currentAction == null);
        }
    }

    public Action findLastAction(Predicate<Action> predicate) {
        // Walks from the newest queued action back to the oldest, so the most recently enqueued
        // match wins; null when none matches or the queue is empty.
        Iterator<Action> iter = pendingActions.descendingIterator();
        while (iter.hasNext()) {
            Action next = iter.next();
            if (predicate.test(next)) {
                return next;
            }
        }
        return null;
    }

    public void enqueueAction(Action action) {
        LauncherLog.logInfoTagged("LauncherButtonActionsExecutor", "LAUNCHER_LIB LBIS", "enqueue action:" + action);
        pendingActions.add(action);
        executePendingActions();
    }
}
