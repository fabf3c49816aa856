package http.codec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object counterpart of JsonArraySerializer: malformed input yields an empty object.
 */
public final class JsonObjectSerializer implements Serializer {
    @Override
    public Object deserialize(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String serialize(Object object) {
        return ((JSONObject) object).toString();
    }
}
