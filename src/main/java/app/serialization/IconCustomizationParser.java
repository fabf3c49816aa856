package app.serialization;

import app.contacts.model.ContactCard;
import app.contacts.model.ContactPage;
import http.codec.Serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds {@link ContactPage} instance out of json.
 */
public class IconCustomizationParser implements Serializer<ContactPage> {

    @Override
    public ContactPage deserialize(String data) {
        ContactPage result;
        try {
            JSONObject jsonContainer = new JSONObject(data);

            result = parseCustomization(jsonContainer);
        } catch (JSONException e) {
            // Invalid json, or any element that fails to parse, gives a disabled page with an
            // empty version and no icons instead of null.
            result = new ContactPage(false, "", Collections.<ContactCard>emptyList());
        }
        return result;
    }

    /**
     * Parses the response into data model mirror. The response structure is as below:
     * <br>
     * <code>
     * "IconCustomization"
     * : <br>
     * {
     * "enable" : Boolean,
     * <br>
     * "serverVersion" : String,
     * <br>
     * "images" :
     * <br>
     * [
     * <br>
     * {
     * fields : "see {@link ContactCard}"
     * <br>
     * } ...
     * <br>
     * ]
     * <br>
     * }
     * </code>
     *
     * @param json the structure to extract data from.
     * @return the result of parsing.
     * @throws JSONException an error on trying to build data structure from a wrong json format.
     */
    public final ContactPage parseCustomization(JSONObject json) throws JSONException {
        JSONObject card = json.getJSONObject("IconCustomization");
        if (card == null) {
            throw new JSONException("Invalid customization response format");
        }
        // A missing "enable" means disabled, and a missing "serverVersion" becomes "".
        boolean enabled = card.optBoolean("enable", false);
        String serverVersion = card.optString("serverVersion", "");
        // A missing "images" array gives an empty page list. An element that is not an object
        // throws, and deserialize falls back to the disabled page.
        JSONArray images = card.optJSONArray("images");
        // The empty list is immutable. The ArrayList is created only when "images" exists, so only
        // that branch is ever added to.
        List<ContactCard> icons = images == null ? Collections.<ContactCard>emptyList() : new ArrayList<ContactCard>();
        if(images != null) {
            for(int i = 0, size = images.length(); i < size; ++i) {
                icons.add(new ContactCard(images.getJSONObject(i)));
            }
        }
        return new ContactPage(enabled, serverVersion, icons);
    }

    @Override
    public String serialize(ContactPage toSerialize) {
        return null;
    }
}
