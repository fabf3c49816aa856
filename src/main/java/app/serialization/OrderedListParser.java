/*
 * Converts a Conversation to and from JSON with id, UpdateTime, SyncMarker and OrderedList,
 * delegating the participants and the date to the Participant and Date serializers found in the
 * registry. Each participant is stored as a string holding its own JSON, so fromJson reads the
 * list entries with getString. deserialize returns null when a required field is missing or the
 * text is not JSON.
 */
package app.serialization;

import app.contacts.model.Conversation;
import app.contacts.model.Participant;
import http.codec.Serializer;
import http.message.ContentType;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderedListParser implements Serializer<Conversation> {

    public final Serializer<Participant> itemSerializer;
    public final Serializer<Date> dateSerializer;


    public String toJson(Conversation toSerialize) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", toSerialize.id);

            // The stored form of the date is whatever the Date serializer writes, and fromJson
            // reads it back through the same serializer.
            json.put("UpdateTime", dateSerializer.serialize(toSerialize.date));

            json.put("SyncMarker", toSerialize.title);

            JSONArray participants = new JSONArray();
            for (Participant p : toSerialize.participants) {
                // Each participant is added as a string entry rather than a nested object.
                participants.put(itemSerializer.serialize(p));
            }
            json.put("OrderedList", participants);
        } catch (JSONException e) {
            // ignore
        }
        return json.toString();
    }

    public OrderedListParser() {
        itemSerializer = Serializer.SerializerRegistry.find(Participant.class, ContentType.JSON);
        dateSerializer = Serializer.SerializerRegistry.find(Date.class, ContentType.JSON);
    }

    @Override
    public Conversation deserialize(String data) {
        return parseList(data);
    }

    @Override
    public String serialize(Conversation data) {
        return toJson(data);
    }

    /**
     * Builds a {@link Conversation} from its json representation with the fields
     * "id", "OrderedList", "UpdateTime" and "SyncMarker". Items of "OrderedList"
     * that can't be parsed are skipped.
     *
     * @param toParse the json container to parse
     * @return the instance created.
     */
    public final Conversation fromJson(JSONObject toParse) throws JSONException {
        JSONArray participantsArray = toParse.getJSONArray("OrderedList");

        ArrayList<Participant> participants = new ArrayList<>();
        // OrderedList is read before id, so a missing array fails first; either way parseList
        // turns the failure into null.
        String id = toParse.getString("id");

        for (int i = 0; i < participantsArray.length(); i++) {
            // Dropped entries make the participants list shorter than the JSON array.
            Participant part = itemSerializer.deserialize(participantsArray.getString(i));
            if (part != null) {
                participants.add(part);
            }
        }

        Date updateTime = dateSerializer.deserialize(toParse.getString("UpdateTime"));
        String syncMarker = toParse.getString("SyncMarker");

        return new Conversation(id, participants, updateTime, syncMarker);
    }

    public Conversation parseList(String data) {
        try {
            // Only JSONException becomes null; other runtime exceptions from the delegate
            // serializers are not caught here.
            return fromJson(new JSONObject(data));
        } catch (JSONException jsonException) {
            return null;
        }
    }
}
