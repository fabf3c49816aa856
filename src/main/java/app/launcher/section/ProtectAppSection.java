/*
 * Launcher entry for a Protect app whose launch route is fixed at construction: ICC brings the app
 * forward by its activity name, GOOGLE_STORE opens its Play Store page, and BB_APPSTORE opens its
 * details in the UEM app store through a VIEW intent. LaunchSectionManager picks the route from
 * entitlement, threat detection, install state and Play Store presence. The two failures caught in
 * launch are logged rather than thrown.
 */
package app.launcher.section;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.R;

import launcher.util.LauncherLog;
import launcher.util.PlayStoreLauncher;

public class ProtectAppSection extends LauncherItem {
    /**
     * Drawable ids for the consumer and enterprise icons, read when LaunchSectionManager builds
     * these entries.
     */
    public static int protectIconRes = R.drawable.protect_app_icon;
    public static int protectEntIconRes = R.drawable.protect_ent_app_icon;
    public final ProtectLaunchType type;

    public enum ProtectLaunchType {
        ICC,
        GOOGLE_STORE,
        BB_APPSTORE
    }

    public ProtectAppSection(ProtectLaunchType type, Drawable icon, String label, String packageName, String activityName) {
        super(icon, label, packageName, activityName);
        this.type = type;
    }

    @Override
    public int getType() {
        // Reports type 1, unlike the type 2 of listed favorites.
        return 1;
    }

    @Override
    public void launch(Activity activity) {
        LauncherLog.logInfoTagged(ProtectAppSection.class, "LAUNCHER_LIB", "type: " + this.type);
        String item;
        switch (this.type) {
            case ICC:
                LauncherLog.logErrorTagged(ProtectAppSection.class, "LAUNCHER_LIB", "Launch Protect App through ICC");
                try {
                    // LaunchSectionManager passes the package name as activityName as well, so
                    // this targets the Protect package.
                    GDService.bringToFront(this.activityName);
                    return;
                } catch (GDServiceException e) {
                    item = "Failed to launch ";
                    LauncherLog.logErrorTagged(ProtectAppSection.class, "LAUNCHER_LIB", item + this.packageName);
                    return;
                }
            case GOOGLE_STORE:
                LauncherLog.logErrorTagged(ProtectAppSection.class, "LAUNCHER_LIB", "Launch Protect App in a playstore");
                PlayStoreLauncher.launchPlayStore(activity, this);
                return;
            case BB_APPSTORE:
                LauncherLog.logErrorTagged(ProtectAppSection.class, "LAUNCHER_LIB", "Open Protect App in a bbstore");
                // The app is identified by its package name in the AndroidId query parameter.
                item = "uemappstore://openappdetails?AndroidId=" + this.packageName;
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(item)));
                    return;
                } catch (ActivityNotFoundException e) {
                    LauncherLog.logError("LAUNCHER_LIB", "Failed to open app on appstore for " + item);
                    return;
                }
            default:
                return;
        }
    }
}
