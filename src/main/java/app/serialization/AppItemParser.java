/*
 * Converts Participant trees to and from JSON. serialize writes the kind, key, name and two 1-or-0
 * flags, and writes children recursively under OrderedList. deserialize parses the string and
 * rebuilds the tree through parseItem, returning null when a JSONException is raised.
 */
package app.serialization;

import app.contacts.model.Participant;
import http.codec.Serializer;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppItemParser implements Serializer<Participant> {
    @Override
    public Participant deserialize(String data) {
        // A JSONException from any nested child also ends here, so the result is null rather than
        // a partial tree.
        Participant toReturn = null;
        try {
            JSONObject json = new JSONObject(data);
            toReturn = parseItem(json);
        } catch (JSONException e) {
            // ignore, null will be returned
        }
        return toReturn;
    }

    @Override
    public String serialize(Participant data) {
        return itemToJson(data).toString();
    }

    public final JSONObject itemToJson(Participant toSerialize) {
        JSONObject json = new JSONObject();
        try {
            json.put("Type", toSerialize.kind.toString());
            json.put("App ID", toSerialize.key);
            // A group's name, which parseItem requires; an application has none.
            json.put("Name", toSerialize.name);
            json.put("ISASection", toSerialize.admin ? 1 : 0);
            json.put("IS_FAVORITE", toSerialize.enabled ? 1 : 0);

            // Leaf items get no OrderedList key at all, and parseItem reads a missing key as no
            // children.
            if (toSerialize.children.size() > 0) {
                JSONArray array = new JSONArray();
                for (Participant p : toSerialize.children) {
                    array.put(itemToJson(p));
                }

                json.put("OrderedList", array);
            }
        } catch (JSONException e) {
            // ignore
        }
        return json;
    }

    public final Participant parseItem(JSONObject json) throws JSONException {
        Participant item;
        // An unrecognised Type makes valueOf throw IllegalArgumentException, which is not a
        // JSONException and is not caught by deserialize.
        Participant.ParticipantKind kind = Participant.ParticipantKind.valueOf(json.getString("Type"));
        if (kind == Participant.ParticipantKind.Group) { // parse group inside
            final String name = json.getString("Name");

            final ArrayList<Participant> children = new ArrayList<>();
            if (json.has("OrderedList")) {
                final JSONArray jsonChildren = json.getJSONArray("OrderedList");
                for (int i = 0; i < jsonChildren.length(); i++) {
                    children.add(parseItem(jsonChildren.getJSONObject(i)));
                }
            }

            // ISASection and IS_FAVORITE are not read for a group; it is rebuilt with FALSE and a
            // null id.
            item = new Participant(Participant.ParticipantKind.Group, name, Boolean.FALSE, null, children);
        } else {
            String id;
            // ISASection is required because getInt throws when it is absent, while optInt makes a
            // missing IS_FAVORITE read as 0, so the entry parses as not enabled.
            final Boolean isManager = json.getInt("ISASection") == 1;
            final Boolean enabled = json.optInt("IS_FAVORITE") == 1;

            id = json.getString("App ID");
            item = new Participant(Participant.ParticipantKind.Application, null, isManager, id,
                    Collections.<Participant>emptyList(), enabled.booleanValue());
        }

        return item;
    }
}
