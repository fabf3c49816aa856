/*
 * Holds the personalization markers and the saved item order, loaded from launcher preferences
 * when constructed and written back by persistState. The saved order is stored as one JSON record
 * with an id, an update time, a sync marker and an array of serialized participants, while the
 * local and server markers sit under their own keys. MarkerState is immutable, so every change
 * builds a new one and assigns it to markerState.
 */
package b.c.c.sync;

import app.launcher.LauncherConfig;
import http.codec.Serializer;
import http.message.ContentType;
import app.contacts.model.Conversation;
import app.contacts.model.Participant;
import app.storage.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonalizationState {
    public MarkerState markerState;

    public PersonalizationState() {

        Conversation orderListRecord = null;
        // Any JSONException below, from unparsable text or a missing key, is swallowed and
        // discards the whole record, leaving an empty order list.
        String orderListRecordSer = LauncherConfig.config.getString("personalizationOrderList", "");

        if (orderListRecordSer != null) {
            Serializer p_ser = Serializer.SerializerRegistry.find(Participant.class, ContentType.JSON);
            Serializer con_ser = Serializer.SerializerRegistry.find(Date.class, ContentType.JSON);
            try {
                JSONObject root = new JSONObject(orderListRecordSer);
                JSONArray orderArr = root.getJSONArray("OrderedList");
                List<Participant> participants = new ArrayList<>();
                String id = root.getString("id");
                for (int i = 0; i < orderArr.length(); i++) {
                    // Each array entry is a serialized participant string; entries that
                    // deserialize to null are skipped instead of failing the load.
                    Participant participant = (Participant) p_ser.deserialize(orderArr.getString(i));
                    if (participant != null)
                        participants.add(participant);
                }
                String updateTime = root.getString("UpdateTime");
                Date utc = (Date) con_ser.deserialize(updateTime);
                String syncMarker = root.getString("SyncMarker");
                orderListRecord = new Conversation(id, participants, utc, syncMarker);
            } catch (JSONException e) {
            }
        }
        Preferences store = LauncherConfig.config;
        // The markers are read independently of the record, so they survive a failed record parse;
        // missing ones come back null.
        this.markerState = new MarkerState(store.getString("personalizationLocalMarker", null), store.getString("personalizationServerMarker", null),
                orderListRecord == null ? Collections.<Participant>emptyList() : orderListRecord.participants);

    }

    /**
     * Writes the current markers and order, stamping the record with the current time rather than
     * any earlier update time.
     */
    public void persistState() {
        MarkerState markerState = this.markerState;
        Preferences store = LauncherConfig.config;
        List<Participant> participants = markerState.orderList;
        Date updateTime = new Date();
        Serializer p_ser = Serializer.SerializerRegistry.find(Participant.class, ContentType.JSON);
        Serializer con_ser = Serializer.SerializerRegistry.find(Date.class, ContentType.JSON);
        JSONObject json = new JSONObject();
        try {
            json.put("id", "");
            json.put("UpdateTime", con_ser.serialize(updateTime));
            json.put("SyncMarker", "");
            JSONArray arr = new JSONArray();
            for (Participant p : participants) {
                arr.put(p_ser.serialize(p));
            }
            json.put("OrderedList", arr);
        } catch (JSONException e) {

        }
        String serializedLlistRecord = json.toString();

        Preferences store2 = LauncherConfig.config;
        // The order list is written only if both marker writes report success, so a failed marker
        // write leaves the previously stored order in place.
        if (store2.putSerializable("personalizationLocalMarker", markerState.localMarker) && store2.putSerializable("personalizationServerMarker", markerState.serverMarker)) {
            store2.putSerializable("personalizationOrderList", serializedLlistRecord);
        }
    }

    public void updateServerMarker(String marker) {
        // Keeps the local marker and order unchanged and persists immediately, so the new server
        // marker outlives a restart.
        this.markerState = new MarkerState(this.markerState.localMarker, marker, this.markerState.orderList);
        this.persistState();
    }

    /**
     * No local marker means no personalized order is in use; PersonalizationService then ranks
     * with ItemRanker.
     */
    public boolean isUnmarked() {
        return this.markerState.localMarker == null;
    }
    public static class MarkerState {
        public final String localMarker;
        public final String serverMarker;
        public final List<Participant> orderList;

        public MarkerState(String localMarker, String serverMarker, List<Participant> listRecord) {
            this.localMarker = localMarker;
            this.serverMarker = serverMarker;
            // Wrapped read-only, so callers cannot change the order through this field; listRecord
            // must not be null.
            this.orderList = Collections.unmodifiableList(listRecord);
        }
    }
}
