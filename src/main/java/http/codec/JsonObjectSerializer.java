package http.codec;

import org.json.JSONObject;
import org.json.JSONException;

public final class JsonObjectSerializer implements Serializer {
    @Override
    public Object deserialize(String body) {
        // Malformed input yields an empty object instead of an exception, so callers cannot tell
        // bad JSON from "{}".
        JSONObject obj = null;
        try {
            obj = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            obj = new JSONObject();
        }
        return obj;
    }

    @Override
    public String serialize(Object object) {
        return ((JSONObject) object).toString();
    }
}
