/*
 * Base for queued animations: perform starts the work, and notifyCompleted runs the completion
 * callbacks in the order they were added.
 */
package app.launcher.status;

import java.util.LinkedList;
import java.util.List;

public abstract class Action {
    public List<Runnable> startCallbacks = new LinkedList<>();
    public List<Runnable> completionCallbacks = new LinkedList<>();
    public abstract void perform();

    public void notifyCompleted() {
        for (Runnable cb : completionCallbacks) {
            cb.run();
        }
    }
}
