/*
 * Converts a Profile to and from JSON. deserialize accepts an array of objects or a single object
 * and fills one map of action flags and one map of markers through parseMarkers. serialize writes
 * either the flags of a profile that has a name, or one marker entry when the name is null.
 * parseMarkers removes id from the object it is given, so the caller's JSONObject is changed.
 */
package app.serialization;

import app.contacts.model.Profile;
import http.codec.Serializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses markers and action flags.
 * <p>
 * The data is either an array of objects or a single object. Each object has an "id" and
 * either a "marker" or flags (1 or 0) keyed as "&lt;prefix&gt;.action.&lt;action&gt;",
 * which are stored keyed as "&lt;prefix&gt;.&lt;action&gt;".
 * </p>
 */
public class MarkerMapParser implements Serializer<Profile> {

    private static final String MARKER_spaceKEY = "marker";

    @Override
    public Profile deserialize(String data) {
        Profile markers;
        try {
            // The array form is tried first; data that is a single object fails here and falls
            // back to parsing one object.
            JSONArray jsonContainers = new JSONArray(data);
            Map<String, Boolean> actions = new HashMap<>();
            Map<String, String> markerKeys = new HashMap<>();

            for (int i = 0, size = jsonContainers.length(); i < size; ++i) {
                try {
                    // An element that is not an object, or fails otherwise, is skipped after
                    // printing the stack trace, and the remaining elements are still read.
                    parseMarkers(jsonContainers.getJSONObject(i), actions, markerKeys);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            markers = new Profile(null, actions, markerKeys);
        } catch (JSONException noArray) {
            try {
                JSONObject jsonContainer = new JSONObject(data);
                Map<String, Boolean> actions = new HashMap<>();
                Map<String, String> markerKeys = new HashMap<>();
                try {
                    parseMarkers(jsonContainer, actions, markerKeys);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A profile holding whatever was collected is returned even when parseMarkers
                // failed; EMPTY is used only when the data is neither an array nor an object.
                markers = new Profile(null, actions, markerKeys);
            } catch (JSONException toBeIgnored) {
                // both options to parse it as an array or single object failed
                markers = Profile.EMPTY;
            }
        }
        return markers;
    }

    @Override
    public String serialize(Profile toSerialize) {
        JSONObject container;
        // A non-null name selects the flags branch; otherwise the label map is used instead.
        if (toSerialize.name != null) {
            container = new JSONObject();
            try {
                container.put("id", toSerialize.name);
                for (Map.Entry<String, Boolean> markerDeclaration : toSerialize.flags.entrySet()) {
                    // "<prefix>.<action>" is written as "<prefix>.action.<action>"
                    String namespace = markerDeclaration.getKey();
                    // For example the key "mail.send" with true becomes "mail.action.send": 1;
                    // each key must contain a dot, since lastIndexOf returns -1 otherwise and
                    // substring throws.
                    String namespaceKey = namespace.substring(0, namespace.lastIndexOf('.'));
                    String action = namespace.substring(namespace.lastIndexOf('.') + 1);
                    String markerJsonKey = namespaceKey + ".action." + action;

                    int value = markerDeclaration.getValue() ? 1 : 0;
                    container.put(markerJsonKey, value);
                }
            } catch (JSONException jsonException) {
                // ignore
            }
        } else {
            // only the first marker entry is written
            container = new JSONObject();
            // labels must not be empty here, because next on an empty iterator throws
            // NoSuchElementException.
            Map.Entry<String, String> entry = toSerialize.labels.entrySet().iterator().next();
            try {
                container.put("id", entry.getKey());
                container.put(MARKER_spaceKEY, entry.getValue());
            } catch (JSONException jsonException) {
                // ignore
            }
        }
        return container.toString();
    }

    public final void parseMarkers(JSONObject data, Map<String, Boolean> actions, Map<String, String> markers) throws JSONException {
        // Removing id keeps the key loop below from reading it as a flag; a missing id gives a
        // null map key, which HashMap accepts.
        String id = (String) data.remove("id");

        if (data.has(MARKER_spaceKEY)) {
            markers.put(id, data.getString(MARKER_spaceKEY));
        } else {
            // Every remaining key is a flag: a value reading as 1 is true, and anything else,
            // including text that is not a number, is false.
            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                String key = iter.next();
                boolean value = data.optInt(key, 0) == 1;
                // replaceFirst takes a regular expression, so these dots match any character;
                // "mail.action.send" becomes "mail.send", the form serialize expects.
                actions.put(key.replaceFirst(".action.", "."), value);
            }
        }
    }
}
