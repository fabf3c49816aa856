/*
 * Reads and writes the web app list response wrapped in a respBody object. fromJson requires apps
 * and chKey, defaults unseenApps to 0 and appStore to null, and decodes each apps entry with the
 * WebApp serializer from the registry. toJson writes the same layout back, with each app stored as
 * its serialized string.
 */
package app.serialization;

import app.webapp.WebApp;
import app.webapp.WebAppsResponse;
import http.codec.Serializer;
import http.message.ContentType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListParser implements Serializer<WebAppsResponse>{
    public final Serializer<WebApp> appSerializer;

    public AppListParser() {
        // The WebApp serializer is looked up once here and reused for every entry in both
        // directions.
        appSerializer = Serializer.SerializerRegistry.find(WebApp.class, ContentType.JSON);
    }

    @Override
    public WebAppsResponse deserialize(String data) {
        WebAppsResponse response = null;
        try {
            JSONObject json = new JSONObject(data);
            response = fromJson(json);
        } catch (JSONException e) {
            // ignore
        }
        return response;
    }

    public final WebAppsResponse fromJson(JSONObject json) throws JSONException {
        json = json.getJSONObject("respBody");
        final JSONArray jsonArray = json.getJSONArray("apps");
        final String lancserverchkey = json.getString("chKey");
        final int unseenAppsCount = json.optInt("unseenApps", 0);
        final String appStoreType = json.optString("appStore", null);

        final List<WebApp> webAppStorye = new ArrayList<WebApp>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each apps entry is read as a string and handed to the serializer; entries it returns
            // null for are dropped.
            WebApp webApp = appSerializer.deserialize(jsonArray.getString(i));
            if (webApp != null) {
                // For example an app with position 0 and flags 0, or any app with a non-zero
                // position, is parsed but left out of the response.
                if(webApp.position == 0 && webApp.webAppExtras.flags == 1) { // only type 0 with showInLauncher set to 1
                    webAppStorye.add(webApp);
                }
            }
        }

        return new WebAppsResponse(appStoreType, lancserverchkey, webAppStorye, unseenAppsCount);
    }

    public String toJson(WebAppsResponse appsResponse) {
        JSONObject json = new JSONObject();
        JSONObject respBody = new JSONObject();
        try {
            respBody.put("chKey", appsResponse.changeKey);
            // A null appStoreType leaves the appStore key out, because org.json removes a key when
            // put with null, and fromJson then reads it back as null.
            respBody.put("appStore", appsResponse.appStoreType);

            List<WebApp> apps = appsResponse.webApps;
            JSONArray array = new JSONArray();
            for (WebApp w : apps) {
                array.put(appSerializer.serialize(w));
            }
            respBody.put("apps", array);
            respBody.put("unseenApps", appsResponse.unseenAppsCount);
            json.put("respBody", respBody);
        } catch (JSONException e) {
            // ignore
        }
        return json.toString();
    }

    @Override
    public String serialize(WebAppsResponse toSerialize) {
        return toJson(toSerialize);
    }
}
