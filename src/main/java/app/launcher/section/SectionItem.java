/*
 * Adapts a ShortcutItem into a launchable LauncherItem whose type is 3 for high-priority shortcuts
 * and 1 otherwise.
 */
package app.launcher.section;

import android.app.Activity;

import launcher.util.LauncherLog;
import app.notes.list.AppHelpers;

public class SectionItem extends LauncherItem {

    public final int priority;

    public SectionItem(ShortcutItem item) {
        super(item.icon, item.title, item.packageName, item.action);
        this.priority = item.highPriority ? 3 : 1;
    }

    @Override
    public void launch(final Activity context) {
        // A null or finishing activity is only logged, and no section launch is attempted.
        if (context == null || context.isFinishing()) {
            LauncherLog.logInfo(AppLauncherItem.class, "Failed to launch section. Launching context is not valid or other section is already initiated");
            return;
        }
        AppHelpers.launchAppSection(context, this.packageName, this.activityName, this.label);
    }

    @Override
    public int getType() {
        // ItemRanker builds its lookup key from this value.
        return this.priority;
    }
}
