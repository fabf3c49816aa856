/*
 * Fetches FollowMe settings and passes them to the handlers, allowing three token retries, while
 * holding the manager's lock.
 */
package app.followme;

public final class SettingsSaveRunnable implements Runnable {
    public final FollowMeManager manager;

    public SettingsSaveRunnable(FollowMeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        synchronized (manager) {
            manager.requestSettings(true, 3);
        }
    }
}
