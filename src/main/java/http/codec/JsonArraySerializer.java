/*
 * Converts between JSON array text and org.json JSONArray. Malformed text prints a stack trace and
 * yields an empty array instead of an exception.
 */
package http.codec;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArraySerializer implements Serializer {
    @Override
    public Object deserialize(String body) {
        JSONArray arr = null;
        try {
            arr = new JSONArray(body);
        } catch (JSONException e) {
            e.printStackTrace();
            arr = new JSONArray();
        }
        return arr;
    }

    @Override
    public String serialize(Object array) {
        return ((JSONArray) array).toString();
    }
}
