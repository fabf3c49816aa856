/*
 * Converts a WebApp to and from a JSON object with type, name, id, iconChKey and a nested extra
 * object holding the launch details. fromJson requires the top-level fields and either URL or
 * appToLaunch in extra, and leaves launchWithGA and showInLauncher at 0 when absent. deserialize
 * logs and returns null when parsing fails.
 */
package app.serialization;

import app.webapp.WebApp;
import app.webapp.WebAppExtras;
import http.codec.Serializer;
import launcher.util.LauncherLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppParser implements Serializer<WebApp> {

    @Override
    public String serialize(WebApp webApp) {
        JSONObject json = new JSONObject();
        try {
            // position is written as type, flags as showInLauncher and versionCode as
            // launchWithGA, the names fromJson reads back.
            json.put("type", webApp.position);
            json.put("name", webApp.name);
            json.put("id", webApp.id);
            json.put("iconChKey", webApp.iconChangeKey);

            WebAppExtras extras = webApp.webAppExtras;
            JSONObject extra = new JSONObject();
            try {
                extra.put("URL", extras.url);
                extra.put("showInLauncher", extras.flags);
                extra.put("appToLaunch", extras.appToLaunch);
                extra.put("launchWithGA", extras.versionCode);
            } catch (JSONException exc) {
                // ignore
            }
            json.put("extra", extra);
        } catch (JSONException e) {
            // ignore
        }
        return json.toString();
    }

    public final WebApp fromJson(JSONObject json) throws JSONException {
        final int position = json.getInt("type");

        final String appName = json.getString("name");
        final String id = json.getString("id");
        final String iconKey  = json.getString("iconChKey");
        // extra is read as a string and then parsed as a separate JSON object.
        final String extString = json.getString("extra");

        String url = null;
        String appToLaunch = null;
        int versionCode = 0;
        int flags = 0;

        JSONObject inner = new JSONObject(extString);

        // URL takes priority; appToLaunch is read only when URL is missing, and when both are
        // missing the exception is rethrown, so deserialize returns null.
        try {
            url = inner.getString("URL");
        } catch (JSONException e) {
            try {
                appToLaunch = inner.getString("appToLaunch");
            } catch (JSONException exc) {
                LauncherLog.logErrorTagged(WebAppParser.class, "LAUNCHER_LIB",
                        "Neither url nor appToLaunch fields are found for this shortcut, ignore...");
                throw exc;
            }
        }

        // launchWithGA is read only for URL apps; an app launched through appToLaunch keeps
        // versionCode 0.
        if (appToLaunch == null) {
            try {
                // A non-numeric value makes parseInt throw NumberFormatException, which is caught
                // only in deserialize, so the whole app is dropped.
                versionCode = Integer.parseInt(inner.getString("launchWithGA"));
            } catch (JSONException e) {
                LauncherLog.logInfoTagged(WebAppParser.class, "LAUNCHER_LIB",
                        "launchWithGA is not specified, defaulting to open in native browser");
            }
        }

        try {
            // A missing showInLauncher leaves flags at 0, while a non-numeric value drops the app
            // the same way.
            flags = Integer.parseInt(inner.getString("showInLauncher"));
        } catch (JSONException e) {
            LauncherLog.logInfoTagged(WebAppParser.class, "LAUNCHER_LIB",
                    "showinLauncher is not specified, defaulting not to show in launcher");
        }

        WebAppExtras extras = new WebAppExtras(url, versionCode, appToLaunch, flags);

        return new WebApp(position, id, appName, iconKey, extras);
    }

    @Override
    public WebApp deserialize(String data) {
        WebApp app = null;
        try {
            JSONObject jsonContainer = new JSONObject(data);
            app = fromJson(jsonContainer);
        } catch (JSONException | NumberFormatException e) {
            LauncherLog.logInfoTagged(WebAppParser.class, "LAUNCHER_LIB", "Failed to extract webapp. is json wrong?");
        }
        return app;
    }
}
