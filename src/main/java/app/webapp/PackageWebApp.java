/*
 * Launches a web app entry either as an installed native app or by opening its URL. With no URL,
 * the stored package is started through its launch intent. With a URL, the system default handler
 * is used when one is set; otherwise matching activities, minus two specific packages, are offered
 * in a chooser built by createChooser. Each failure path ends in a toast.
 */
package app.webapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import launcher.util.LauncherLog;
import launcher.util.UiUtils;

import com.solmetro.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class PackageWebApp extends BaseWebApp {

    public String packageName2;

    public PackageWebApp(Drawable source, String label, String url, String id, String packageName) {
        super(source, label, url, id);
        this.packageName2 = packageName;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void launch(Activity sourceActivity) {
        // The invalid URL message shows only when both the URL and the package name are null or
        // empty.
        if(TextUtils.isEmpty(launchUrl)){
             if(TextUtils.isEmpty(packageName2)){
                 UiUtils.showToast(sourceActivity, R.string.web_app_invalid_url_error);
             } else {
                 // getLaunchIntentForPackage returns null when the package is not installed or has
                 // no launcher activity, which leads to the not installed message.
                 Intent launchNativeAppIntent = sourceActivity.getPackageManager().getLaunchIntentForPackage(packageName2);
                 if(launchNativeAppIntent != null){
                     sourceActivity.startActivity(launchNativeAppIntent);
                 } else {
                     UiUtils.showToast(sourceActivity, R.string.web_app_native_app_not_installed);
                 }
             }
        } else {

            boolean startedWithDefaultBrowser = false;
            boolean startedWithCustomChooser = false;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(launchUrl);
            intent.setData(uri);
            // MATCH_DEFAULT_ONLY limits results to default-category activities. When several
            // handlers exist and none is set as default, the system returns its own resolver
            // activity, which this code treats as having no default.
            ResolveInfo resolveInfo = sourceActivity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && !resolveInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                // Setting the component makes the intent explicit, so it opens the resolved
                // handler directly.
                intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                sourceActivity.startActivity(intent);
                startedWithDefaultBrowser = true;
            }
            if (startedWithDefaultBrowser) {
                // Default Browser starts
                LauncherLog.logInfo(PackageWebApp.class, "Started with default browser");

            } else {
                // Custom choice dialog
                PackageManager packageManager = sourceActivity.getPackageManager();
                // This branch runs only when no default handler was started, so the intent has no
                // component and the query returns every matching activity.
                List<ResolveInfo> privateBrowsers = packageManager.queryIntentActivities(intent, 0);

                final int resolveInfosCount = privateBrowsers.size();
                ArrayList<Intent> intentList = new ArrayList<>(resolveInfosCount);
                for (int i = 0; i < resolveInfosCount; i++) {
                    ResolveInfo info = privateBrowsers.get(i);

                    boolean isPrivateBrowser = false;
                    String packageName = info.activityInfo.packageName;
                    isPrivateBrowser = packageName.equals("com.solmetro.gdgma");
                    isPrivateBrowser |= packageName.equals("com.solmetro.goodaccess.enterprise");
                    // Each remaining handler becomes a labeled intent with its own label and icon,
                    // aimed explicitly at that activity with the same URL.
                    if (!isPrivateBrowser) {
                        String defaultBrowserPackageName = info.activityInfo.packageName;
                        LabeledIntent newIntent = new LabeledIntent(defaultBrowserPackageName, info.loadLabel(packageManager), info.getIconResource());
                        newIntent.setAction(Intent.ACTION_VIEW).setPackage(defaultBrowserPackageName).setComponent(new ComponentName(defaultBrowserPackageName, info.activityInfo.name)).setDataAndType(intent.getData(), "text/http");
                        intentList.add(newIntent);
                    }
                }

                // An empty list becomes null, so no chooser is built and the not found message
                // shows.
                if (intentList.isEmpty()) {
                    intentList = null;
                }

                Intent chooser = null;
                if (intentList != null) {
                    chooser = createChooser(intentList, sourceActivity);
                }
                if (chooser != null) {
                    sourceActivity.startActivity(chooser);
                    startedWithCustomChooser = true;
                }

                if (startedWithCustomChooser) {
                    LauncherLog.logInfo(PackageWebApp.class, "Started with custom chooser");
                } else {
                    LauncherLog.logInfo(PackageWebApp.class, "No suitable app found.");
                    UiUtils.showToast(sourceActivity, R.string.web_app_suitable_app_not_found);
                }
            }

        }
    }

    /**
     * Removes the first intent from the caller's list and makes it the chooser's main target under
     * the open-with title; the rest go in as initial intents. For example, three handlers give one
     * target plus two extras. Returns null for an empty list.
     */
    private Intent createChooser(List<Intent> intentList, Activity context) {
        Intent chooser = null;

        if (!intentList.isEmpty()) {
            Intent intent = intentList.remove(0);
            String title = context.getString(R.string.web_app_open_with);

            chooser = Intent.createChooser(intent, title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        }
        return chooser;
    }

}
