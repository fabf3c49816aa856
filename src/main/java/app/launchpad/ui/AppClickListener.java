/*
 * Click handler built for each bound launchpad cell: it launches its item from the activity behind
 * the adapter's host, but only in NORMAL or SEARCH mode.
 */
package app.launchpad.ui;

import android.view.View;

import app.launchpad.LaunchMode;
import app.launcher.section.LauncherItem;

import com.solmetro.launcher.LaunchPadActivity;

public class AppClickListener implements View.OnClickListener {

    public final AppsAdapter adapter;
    public final LauncherItem app;

    public AppClickListener(AppsAdapter adapter, LauncherItem item) {
        this.adapter = adapter;
        this.app = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.host != null) {
            // Any host that is not the activity's AppsHost fails this cast with a
            // ClassCastException.
            LaunchPadActivity.AppsHost launchPadHost = (LaunchPadActivity.AppsHost) adapter.host;
            if (app != null) {
                LaunchPadActivity activity = launchPadHost.activity;
                // The mode checked is the activity's, not the adapter's own mode field.
                LaunchMode activityMode = activity.mode;
                // Apps are only launched while the launchpad is not being rearranged.
                if (activityMode == LaunchMode.NORMAL || activityMode == LaunchMode.SEARCH) {
                    app.launch(activity);
                }
            }
        }
    }
}
