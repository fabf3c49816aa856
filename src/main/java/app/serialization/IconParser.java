/*
 * Builds a ContactCard by handing the parsed JSON object to its constructor; bad JSON prints the
 * stack trace and gives null, and serialize always returns null.
 */
package app.serialization;

import app.contacts.model.ContactCard;
import http.codec.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class IconParser implements Serializer<ContactCard> {

    @Override
    public ContactCard deserialize(String data) {
        ContactCard result = null;
        try {
            JSONObject jsonContainer = new JSONObject(data);
            result = new ContactCard(jsonContainer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String serialize(ContactCard toSerialize) {
        return null;
    }
}
