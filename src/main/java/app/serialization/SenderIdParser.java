/*
 * Reads and writes a sender id wrapped as respBody.senderId, holding the value in a TextHolder.
 */
package app.serialization;

import app.holder2.TextHolder;
import http.codec.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderIdParser implements Serializer<TextHolder> {

    @Override
    public TextHolder deserialize(String data) {
        TextHolder proxy = null;
        try {
            JSONObject jsonContainer = new JSONObject(data);
            jsonContainer = jsonContainer.getJSONObject("respBody");
            // A missing respBody or senderId raises a JSONException, which gives the null result.
            String senderId = jsonContainer.getString("senderId");
            proxy = new TextHolder(senderId);
        } catch (JSONException e) {
            // ignore, null will be returned
        }

        return proxy;
    }

    @Override
    public String serialize(TextHolder toSerialize) {
        JSONObject respBody = new JSONObject();
        JSONObject toReturn = new JSONObject();
        try {
            // A null text leaves senderId out, because org.json removes a key put with null, so
            // the output deserializes back to null.
            respBody.put("senderId", toSerialize.text);
            toReturn.put("respBody", respBody);
        } catch (JSONException e) {
            // ignore
        }
        return toReturn.toString();
    }
}
