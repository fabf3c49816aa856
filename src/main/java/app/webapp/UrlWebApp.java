/*
 * Web app item that opens its URL through AppHelpers.launchWebApp, passing the activity and the
 * item itself.
 */
package app.webapp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.notes.list.AppHelpers;
import launcher.util.LauncherLog;
import launcher.util.UiUtils;

import com.solmetro.launcher.R;

public class UrlWebApp extends BaseWebApp {


    public UrlWebApp(Drawable source, String label, String launchUrl, String id) {
        super(source, label, launchUrl, id);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void launch(Activity sourceActivity) {
        // A null or empty URL is logged with the item label and answered with a toast instead of a
        // launch.
        if (TextUtils.isEmpty(launchUrl)) {
            LauncherLog.logError(UrlWebApp.class, new StringBuilder().append("Failed to launch web app ").append(label).append(": url is empty.").toString());
            UiUtils.showToast(sourceActivity, R.string.web_app_invalid_url_error);
        } else {
            AppHelpers.launchWebApp(launchUrl, sourceActivity, this);
        }
    }

}
