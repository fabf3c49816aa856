/*
 * Looks up the signed-in user's id from the GDAndroid application config. When the app is not
 * authorized, it logs a warning and returns an empty string. It does not set the avatar or userId
 * fields.
 */
package b.a.drawer;

import android.graphics.drawable.Drawable;

import app.gcs2.AppLog;

import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.Application;

public class UserDetails {
    public Drawable avatar;
    public String userId;

    public final String getUserId() {
        if (Application.isAuthorized()) {
            GDAndroid middlewareInstance = GDAndroid.getInstance();
            return (String) middlewareInstance.getApplicationConfig().get("userId");
        } else {
            AppLog.logWarningMessage(this, "UserDetails", "Not authenticated. Cannot update header info.");
            return "";
        }
    }
}
