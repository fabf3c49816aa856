/*
 * Clears the executor's current action and starts the next queued one; the executor posts it to
 * its handler when an action completes.
 */
package app.launcher.status;

public class ActionCompletionRunnable implements Runnable {
    public final ActionExecutor executor;

    public ActionCompletionRunnable(ActionExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        executor.currentAction = null;
        executor.executePendingActions();
    }
}
