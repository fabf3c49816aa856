/*
 * Parses respBody.icons into an array of WebAppIcon built from each entry's Id and icon, keeping
 * the JSON order; serialization is not supported.
 */
package app.serialization;

import app.webapp.WebAppIcon;
import http.codec.Serializer;
import launcher.util.LauncherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconArrayParser implements Serializer<WebAppIcon[]> {

    @Override
    public WebAppIcon[] deserialize(String data) {
        WebAppIcon[] result = null;
        JSONObject jsonContainer;
        try {
            jsonContainer = new JSONObject(data);

            // A missing field or a malformed entry anywhere logs the error and returns null for
            // the whole array.
            final JSONArray icons = jsonContainer.getJSONObject("respBody").getJSONArray("icons");

            final WebAppIcon[] parsed = new WebAppIcon[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                final JSONObject appItem = icons.getJSONObject(i);
                final String id = appItem.getString("Id");
                final String icon = appItem.getString("icon");
                parsed[i] = new WebAppIcon(id, icon);
            }
            // result is assigned only after every entry has parsed, so a partly filled array is
            // never returned.
            result = parsed;
        } catch (JSONException e) {
            LauncherLog.logErrorWithThrowable(IconArrayParser.class, "LAUNCHER_LIB", "Error parsing icon data", e);
        }
        return result;
    }

    @Override
    public String serialize(WebAppIcon[] toSerialize) {
        throw new UnsupportedOperationException("No need for serialization");
    }
}
