package app.launcher.section;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import launcher.util.LauncherLog;
import launcher.util.PlayStoreLauncher;
import app.webapp.WebAppsResponse;
import app.notes.list.AppHelpers;

public class SectionLauncherItem extends InternalLauncherItem {
    /**
     * Type of the application store
     */
    public WebAppsResponse.AppStoreType sectionType;
    /**
     * ID of the section to launch within app store
     */
    public String sectionId;

    public SectionLauncherItem(final WebAppsResponse.AppStoreType sectionType, final String sectionId, final Drawable icon, final String title) {
        // The activity name is fixed, so getId is "com.solmetro.launcher.internal.bbappStore" for
        // every section. All such items are equal under LauncherItem.equals, whatever their
        // sectionId.
        super(icon, title, "bbappStore");
        this.sectionType = sectionType;
        this.sectionId = sectionId;
    }

    @Override
    public void launch(Activity currentActivity) {
        // A null or finishing activity launches nothing and only logs.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            // Any other store type does nothing. A null sectionType makes the switch throw
            // NullPointerException.
            switch (sectionType) {
                case UEM:
                    AppHelpers.launchAppSection(currentActivity, sectionId, activityName, label);
                    break;
                case ACCESS:
                    AppHelpers.launchWebApp("bbappstore://", currentActivity, this);
                    break;
                case GPLAY:
                    PlayStoreLauncher.launchPlayStore(currentActivity, this);
                    break;
            }
        } else {
            LauncherLog.logInfo(AppLauncherItem.class, "Failed to launch Internal section. Launching context is not valid or other section is already initiated");
        }
    }
}
