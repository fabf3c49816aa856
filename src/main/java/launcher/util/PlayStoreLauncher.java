/*
 * Opens the Play Store app if either of two known store packages is installed. Otherwise it logs
 * an error and shows a toast naming the item that could not be launched. A package counts as
 * installed when the PackageManager can return its package info.
 */
package launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.launcher.section.LauncherItem;

import com.solmetro.launcher.R;

public class PlayStoreLauncher {

    /**
     * launch Play Store
     *
     * @param activity current activity
     * @param app      App Item
     */

    public static void launchPlayStore(final Activity activity, final LauncherItem app) {
        // Get PlayStore
        final String playStorePackage = findPlayStorePackage(activity);

        if (playStorePackage != null) {

            // The store opens at its launch activity, not at a listing for the item; app is used
            // only in the failure toast.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(playStorePackage);

            if (intent != null) {

                activity.startActivity(intent);
                return;

            } else {
                LauncherLog.logError(PlayStoreLauncher.class, "Google PlayStore app is not installed!");
            }
        } else {
                LauncherLog.logError(PlayStoreLauncher.class, "Google PlayStore app is not installed!");
        }
        // Reached on both failure paths: no store package, or a store package without a launch
        // intent. The text is the string resource followed by the label and a period.
        Toast.makeText(activity, activity.getString(R.string.launchpad_failed_to_launch) + app.label + ".", Toast.LENGTH_SHORT).show();
    }

    public static boolean isPackageInstalled(final Context context, final String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the only signal that the package is missing.
            return false;
        }
        return true;
    }

    public static String findPlayStorePackage(final Context context) {
        // The two package names are checked in this order, and the first one installed wins.
        if (isPackageInstalled(context, "com.android.vending")) {
            return "com.android.vending";
        }
        if (isPackageInstalled(context, "com.google.market")) {
            return "com.google.market";
        }
        return null;
    }

}
