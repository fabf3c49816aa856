package app.launchpad.ui;

import app.launcher.section.LauncherItem;
import launcher.util.LauncherLog;

import java.util.List;

/**
 * Refreshes a QuickActionAdapter with its new items. It is run through runOnUiThread so the list
 * swap and notifyDataSetChanged happen on the main thread.
 */
public class NotifyRunnable implements Runnable {

    public final QuickActionAdapter adapter;
    public final List<LauncherItem> items;

    public NotifyRunnable(QuickActionAdapter adapter, List<LauncherItem> items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        LauncherLog.logInfoTagged(QuickActionAdapter.class, "Personalization Service", "notifyDataSetChanged");
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }
}
