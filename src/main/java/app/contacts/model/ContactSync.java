/*
 * Parses a contact sync response into a sequence number, an expiry that defaults to 180 when
 * absent, and ContactInfo entries built from the contacts array.
 */
package app.contacts.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSync {
    public final List<ContactInfo> contacts = new ArrayList<>();
    public long sequence;
    public int expiry;

    public ContactSync(JSONObject json) {
        sequence = json.optInt("sequence");
        expiry = json.optInt("expiry", 180);
        JSONArray docs = json.optJSONArray("contacts");

        List<ContactInfo> contacts;
        if (docs == null) {
            contacts = Collections.emptyList();
        } else {
            contacts = new ArrayList<>();
            for (int i = 0, length = docs.length(); i < length; i++) {
                // Entries that are not JSON objects are skipped, so the list may be shorter than
                // the array; a missing array gives an empty list.
                try {
                    contacts.add(new ContactInfo(docs.getJSONObject(i)));
                } catch (JSONException ignored) {
                }
            }
        }
        this.contacts.addAll(contacts);
    }

    public ContactSync() {
    }
}
