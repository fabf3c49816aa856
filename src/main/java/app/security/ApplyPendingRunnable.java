/*
 * Start callback that copies the manager's warned flag into its blocked flag.
 */
package app.security;

public class ApplyPendingRunnable implements Runnable {
    public final BisStatusManager manager;

    public ApplyPendingRunnable(BisStatusManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.blocked = manager.warned;
    }
}
