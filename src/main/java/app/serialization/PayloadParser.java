/*
 * Builds a ContactSync by handing the parsed JSON object to its constructor and returns null on a
 * JSONException; serialize always throws UnsupportedOperationException.
 */
package app.serialization;

import app.contacts.model.ContactSync;
import http.codec.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser implements Serializer<ContactSync> {

    @Override
    public ContactSync deserialize(String data) {
        ContactSync result = null;
        try {
            JSONObject jsonContainer = new JSONObject(data);
            result = new ContactSync(jsonContainer);
        } catch (JSONException jsonException) {
            // ignore, null will be returned
        }
        return result;
    }

    @Override
    public String serialize(ContactSync toSerialize) {
        throw new UnsupportedOperationException("No need for serialization");
    }
}
