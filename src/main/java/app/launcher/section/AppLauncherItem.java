/*
 * Wraps an AppEntry as a launcher item that opens the whole application. Its id is the bare
 * package name. Launching asks the package manager for the package's launch intent, starts it with
 * a fade, and then finishes the calling activity.
 */
package app.launcher.section;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import launcher.util.LauncherLog;

public class AppLauncherItem extends LauncherItem {
    public AppLauncherItem(AppEntry app) {
        // The empty activity name means the inherited equals and hashCode tell two of these items
        // apart only by package name.
        super(app.icon, app.label, app.packageName, "");
    }

    @Override
    public String getId() {
        return packageName;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void launch(Activity currentActivity) {
        if (currentActivity != null && !currentActivity.isFinishing()){
            final PackageManager packageManager = currentActivity.getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                LauncherLog.logInfo(AppLauncherItem.class, "Launching application " + packageName);

                currentActivity.startActivity(launchIntent);
                currentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // Finishing the caller makes isFinishing true, so a second launch from the same
                // activity is rejected by the guard above.
                currentActivity.finish();
            } else {
                LauncherLog.logInfo(AppLauncherItem.class, "Failed to launch application. Couldn't get launch intent for package: " + packageName);
            }
        }
        else {
            LauncherLog.logInfo(AppLauncherItem.class, "Failed to launch application. Launching context is not valid or other action is already initiated");
        }
    }
}
