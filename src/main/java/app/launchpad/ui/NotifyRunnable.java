package app.launchpad.ui;

import launcher.util.LauncherLog;

/**
 * Refreshes a QuickActionAdapter. It is run through runOnUiThread so notifyDataSetChanged happens
 * on the main thread.
 */
public class NotifyRunnable implements Runnable {

    public final QuickActionAdapter adapter;

    public NotifyRunnable(QuickActionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        LauncherLog.logInfoTagged(QuickActionAdapter.class, "Personalization Service", "notifyDataSetChanged");
        adapter.notifyDataSetChanged();
    }
}
