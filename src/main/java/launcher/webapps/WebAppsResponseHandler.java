/*
 * Processes the server's reply with the web app list and keeps the stored snapshot, the icon store
 * and the launch section in step with it. If the change key equals the stored one, only the app
 * store type is reapplied. A new key normalizes the app urls, requests icons for the apps chosen
 * by the loader's filter, and saves the key and a JSON snapshot under webAppsJson. It then calls
 * the manager's loadFromCache. Icon replies arrive later through IconsResponseHandler, which
 * refreshes the items again with the fetched icons.
 */
package launcher.webapps;

import android.widget.Toast;

import app.launcher.AuthorizationManager;
import app.launcher.LauncherConfig;
import app.gems.ClientMonitor;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.codec.Serializer;
import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import app.launcher.section.LaunchSectionManager;
import app.storage.Preferences;
import launcher.util.LauncherLog;
import launcher.util.WebAppsLoader;
import app.webapp.WebApp;
import app.webapp.WebAppsResponse;
import app.webapp.WebAppsResponse.AppStoreType;
import app.notes.list.AppHelpers;

import com.solmetro.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppsResponseHandler implements ResponseCallback {
   public final WebAppsCache manager;
   public final WebAppsTarget target;

   public WebAppsResponseHandler(WebAppsCache manager, WebAppsTarget target) {
      this.manager = manager;
      this.target = target;
   }

   @Override
   public void onResponse(HttpResult result, HttpRequest2 request) {
      boolean success = true;
      // A body that does not parse counts as a failure, and the forced-reload toast below still
      // runs for it.
      WebAppsResponse response = (WebAppsResponse)result.parseBody(WebAppsResponse.class);
      if (response == null) {
         success = false;
      }

      boolean forceReload = false;
      // Headers are read from the request that produced this reply. Only the first X-ForceReload
      // header counts, and parseBoolean treats any value other than true, in any letter case, as
      // false.
      HttpRequest2.Header2[] headers = request.headers;
      int count = headers.length;

      for(int index = 0; index < count; ++index) {
         HttpRequest2.Header2 h = headers[index];
         if (h.name.equals("X-ForceReload")) {
            forceReload = Boolean.parseBoolean(h.value);
            break;
         }
      }

      // Only forced reloads get user feedback: a long toast that reports success or failure.
      if (forceReload) {
         int stringRes = success ? R.string.drag_mode_reload_success : R.string.drag_mode_reload_fail;
         Toast.makeText(AuthorizationManager.getInstance().getContext(), stringRes, Toast.LENGTH_LONG).show();
      }

      if (!success) {
         LauncherLog.logInfoTagged(this.manager, "webApps", "handleUEMServerResponse failed response");
      } else {
         // The request time, the unseen count and the store type ordinal are saved on every parsed
         // reply, whether or not the change key has changed.
         LauncherConfig.lastReqWebApps(System.currentTimeMillis());

         String newChangeKey = response.changeKey;
         Preferences preferences = LauncherConfig.config;
         String oldChangeKey = preferences.getString("webAppsChangeKey", "");
         preferences.putSerializable("webAppsUnseenCountKey", response.unseenAppsCount);
         preferences.putSerializable("appStoreType", response.appStoreType.ordinal());
         if (newChangeKey.equals(oldChangeKey)) {
            LauncherLog.logInfoTagged(this.manager, "WebApps", "handleUEMServerResponse Change key same");
            // This reads back the ordinal written just above, so the section gets the store type
            // from this reply.
            AppStoreType launchAppType = AppStoreType.fromIndex(LauncherConfig.getAppStoreType());
            LaunchSectionManager section = (LaunchSectionManager) this.target;
            Objects.requireNonNull(section);
            LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "LauncherController onAppStoreTypeReceived");
            section.handleInternalAction(launchAppType);
         } else {
            List<WebApp> apps = AppHelpers.mapList(response.webApps, new WebAppsCache.UrlNormalizer());
            ArrayList<WebApp> appsList = (ArrayList)apps;
            if (!appsList.isEmpty()) {
               List<WebApp> dbApps = WebAppsLoader.loadWebApps();
               // dbApps is the list the loader currently holds. The predicate built from it
               // decides which reply apps have their keys sent in the icon request.
               List<WebApp> list = AppHelpers.filterList(apps, new WebAppsLoader.SameAppPredicate(dbApps));
               List<String> missingAppIds = AppHelpers.mapList((List)list, new WebAppsLoader.AppKeyExtractor());
               String[] ids = (String[])missingAppIds.toArray(new String[missingAppIds.size()]);
               if (ids.length != 0) {
                  // Request the icons of the apps that are not stored yet.
                  JSONObject iconsBody = new JSONObject();
                  try {
                     iconsBody.put("req", "getAppsIcon");
                     JSONArray idArray = new JSONArray();
                     for (String id : ids) {
                        idArray.put(id);
                     }
                     iconsBody.put("reqBody", new JSONObject().put("Ids", idArray));
                  } catch (JSONException ignored) {
                     LauncherLog.logInfoTagged(this.manager, "WebApps", "JSONException occured when updating presence subscription.");
                  }
                  // The icon request is only enqueued, so loadFromCache below runs first and shows
                  // the apps with their stored icons. The IconsResponseHandler is given every
                  // normalized app, not just those in ids, and the request uses the manager's
                  // retry schedule.
                  HttpRequest2 iconRequest = HttpRequest2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests", (HttpRequest2.HeaderList)(new HttpRequest2.HeaderList()), new MessageBody(ContentType.JSON, iconsBody));
                  RequestContext context = new RequestContext(iconRequest, new IconsResponseHandler(this.manager, apps, this.target), this.manager.cache);
                  ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(context);
               }
            }

            // The new key is stored before the snapshot, so a later reply with the same key takes
            // the short path above.
            LauncherConfig.setWebAppsChangeKey(response.changeKey);
            AppStoreType storeType;
            try {
               storeType = AppStoreType.valueOf("".toUpperCase());
            } catch (NullPointerException ignored) {
               storeType = AppStoreType.MISSING;
            } catch (IllegalArgumentException ignored) {
               storeType = AppStoreType.INVALID;
            }

            final Serializer<WebApp> serializer = Serializer.SerializerRegistry.find(WebApp.class, ContentType.JSON);
            JSONObject respBody = new JSONObject();
            try {
               respBody.put("chKey", "");
               respBody.put("appStore", storeType);

               JSONArray apps_array = new JSONArray();

               // Each normalized app is serialized with the JSON serializer from the registry. The
               // snapshot's unseen count is 0; the real count was already saved to preferences
               // above.
               for (WebApp app : appsList) {
                  apps_array.put(serializer.serialize(app));
               }

               respBody.put("apps", apps_array);
               respBody.put("unseenApps", 0);
            } catch (JSONException ignored) {}

            JSONObject jsonObject1 = new JSONObject();
            try {
               jsonObject1.put("respBody", respBody);
            } catch (JSONException ignored) {}
            final String webAppsJson = jsonObject1.toString();

            // The snapshot is wrapped under respBody and saved before loadFromCache, which then
            // reloads the apps through WebAppsLoader.
            LauncherConfig.config.putSerializable("webAppsJson", webAppsJson);
            this.manager.loadFromCache(this.target);
         }
      }
   }
}
