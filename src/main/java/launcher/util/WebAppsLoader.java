/*
 * Reads the cached web-apps JSON stored in LauncherConfig under "webAppsJson" and deserializes
 * each entry of respBody.apps with the registered JSON serializer for WebApp. It keeps only apps
 * with position 0 and an extras flag of 1. A missing or empty string, or any JSONException, yields
 * an empty list. Two helpers support comparing app lists: AppKeyExtractor keys an app by its id,
 * and SameAppPredicate tests a new app against a reference list by id and icon change key.
 */
package launcher.util;

import app.launcher.LauncherConfig;
import http.codec.Serializer;
import http.message.ContentType;
import app.webapp.WebApp;
import app.webapp.WebAppsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppsLoader {

    public static class AppKeyExtractor implements Extractor<WebApp, String> {
        @Override
        public String extract(WebApp webApp) {
            return webApp.id;
        }
    }

    public static class SameAppPredicate implements Predicate2<WebApp> {
        public final List<WebApp> apps;

        public SameAppPredicate(List<WebApp> apps) {
            this.apps = apps;
        }

        @Override
        public Boolean extract(WebApp newItem) {
            String itemAppId = newItem.id;
            WebApp searchedItem = null;
            // This is a linear scan, and with duplicate ids the first match decides.
            for (WebApp newApp : apps)
                if (newApp.id.equals(itemAppId)) {
                    searchedItem = newApp;
                    break;
                }
            boolean changed = searchedItem != null && searchedItem.iconChangeKey.equals(newItem.iconChangeKey);
            return changed;
        }
    }

    public static List<WebApp> loadWebApps() {
        WebAppsResponse webAppsResponse = null;
        String data = LauncherConfig.config.getString("webAppsJson", "");
        if (data != null && !data.isEmpty()) {
            Serializer<WebApp> serializer = Serializer.SerializerRegistry.find(WebApp.class, ContentType.JSON);

            try {
                //noinspection ConstantConditions
                JSONObject respBody = new JSONObject(data).getJSONObject("respBody");
                JSONArray apps = respBody.getJSONArray("apps");
                String chKey = respBody.getString("chKey");
                int unseenApps = respBody.optInt("unseenApps", 0);
                String appStore = respBody.optString("appStore", null);

                List<WebApp> list = new ArrayList<WebApp>();
                WebApp webApp;
                for (int i = 0; i < apps.length(); i++) {
                    webApp = serializer.deserialize(apps.getString(i));
                    // Null results from the serializer are skipped along with apps that fail the
                    // position or flag test.
                    if (webApp != null && webApp.position == 0 && webApp.webAppExtras.flags == 1)
                        list.add(webApp);
                }

                // Only the webApps list of this response is returned to the caller.
                webAppsResponse = new WebAppsResponse(appStore, chKey, list, unseenApps);

            } catch (JSONException err) {
                // Malformed text and missing required keys both end here, so callers see an empty
                // list rather than an error.
                webAppsResponse = null;
                //TODO: log/handle this
            }

            return webAppsResponse != null ? webAppsResponse.webApps : Collections.<WebApp>emptyList();
        } else {
            return Collections.emptyList();
        }

    }
}
