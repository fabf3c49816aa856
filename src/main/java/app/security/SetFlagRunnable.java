/*
 * Runnable that sets the manager's blocked flag to the value given at construction.
 */
package app.security;

public class SetFlagRunnable implements Runnable {
    public final BisStatusManager manager;
    public final boolean enabled;

    public SetFlagRunnable(BisStatusManager manager, boolean enabled) {
        this.manager = manager;
        this.enabled = enabled;
    }

    public void run() {
        manager.blocked = enabled;
    }
}
