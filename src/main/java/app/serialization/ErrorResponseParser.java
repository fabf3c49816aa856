/*
 * Turns an error response into an IndexedLabel holding the code and a text built from the optional
 * name and description; it returns null when there is no error object, no code, or the text is not
 * JSON.
 */
package app.serialization;

import app.contacts.model.IndexedLabel;
import http.codec.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponseParser implements Serializer<IndexedLabel> {

    @Override
    public IndexedLabel deserialize(String data) {
        IndexedLabel result = null;
        JSONObject error;
        try {
            JSONObject jsonContainer = new JSONObject(data);
            if (jsonContainer.has("error")) {
                error = jsonContainer.getJSONObject("error");
            } else {
                return result;
            }
        } catch (JSONException e) {
            return result;
        }

        String errorCodeKey;
        // errorCode is used when both errorCode and code are present.
        if (error.has("errorCode")) {
            errorCodeKey = "errorCode";
        } else if (error.has("code")){
            errorCodeKey = "code";
        } else {
            return result;
        }

        // A code value that is not a number becomes -1.
        int errorCode = error.optInt(errorCodeKey, -1);
        StringBuilder b = new StringBuilder();
        // For example name "Auth" and description "bad token" give "Auth : bad token"; without a
        // name the text is the description alone, and with neither it is empty.
        String errorName = error.has("name") ? (b.append(error.optString("name"))).append(" : ").toString() : "";
        String errorDescription = error.has("description") ? error.optString("description") : "";

        result = new IndexedLabel(errorCode, errorName + errorDescription);
        return result;
    }

    @Override
    public String serialize(IndexedLabel toSerialize) {
        throw new UnsupportedOperationException("No need for serialization");
    }
}
