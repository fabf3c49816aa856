/*
 * Connects a JsonStore of Conversation records to a PersonalizationService. It sends a locally
 * cached ordering with cacheOrdering and handles the store's load, save, save-failure and delete
 * callbacks. Each callback casts listener to PersonalizationService, so the listener passed to the
 * constructor must be one. A loaded ordering replaces the service's marker state and is persisted.
 * A successful save publishes the saved marker through the service's MarkerService, while a failed
 * save republishes the server marker.
 */
package b.c.c.sync;

import app.launcher.LauncherConfig;
import app.gems.JsonStore;
import http.codec.Serializer;
import http.message.ContentType;
import app.launchpad.filter.ListSection;
import app.launchpad.model.LaunchItem;
import b.c.c.marker.MarkerService;
import app.contacts.model.Conversation;
import app.contacts.model.Participant;
import app.launcher.section.LauncherItem;
import app.storage.Preferences;
import launcher.util.Extractor;
import launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingSyncService implements JsonStore.JsonStoreCallback {

    public SyncListener listener;
    public final JsonStore<Conversation> syncer;

    /**
     * Converts a LaunchItem into an application Participant. The third argument is true when the
     * item's type is 1 or 3, the id comes from getId, and the last flag is whether the item sits
     * in the FAVORITES section.
     */
    public static class ItemConverter implements Extractor {

        @Override
        public Object extract(Object obj) {
            LaunchItem launchItem = (LaunchItem) obj;
            LauncherItem launcherItem = launchItem.app;
            return new Participant(
                    Participant.ParticipantKind.Application,
                    null,
                    Boolean.valueOf(launcherItem.getType() == 1 || launcherItem.getType() == 3),
                    launcherItem.getId(),
                    Collections.emptyList(),
                    launchItem.section == ListSection.FAVORITES);
        }
    }

    public interface SyncListener {
    }

    @Override
    public void onDeleted(String key) {
        Conversation ordering;
        // Rebuilds the stored ordering from preferences. The stored object has id, UpdateTime and
        // SyncMarker plus an OrderedList of serialized participants; any participant that
        // deserializes to null is dropped, and malformed JSON gives a null ordering.
        Preferences preferences = LauncherConfig.config;
        String orderJson = preferences.getString("personalizationOrderList", "");
        if (orderJson != null) {
            Serializer participantSerializer = Serializer.SerializerRegistry.find(Participant.class, ContentType.JSON);
            Serializer dateSerializer = Serializer.SerializerRegistry.find(Date.class, ContentType.JSON);
            try {
                JSONObject json = new JSONObject(orderJson);
                JSONArray orderedList = json.getJSONArray("OrderedList");
                ArrayList<Participant> participants = new ArrayList<>();
                String id = json.getString("id");
                for (int i = 0; i < orderedList.length(); i++) {
                    Participant participant = (Participant) participantSerializer.deserialize(orderedList.getString(i));
                    if (participant != null) {
                        participants.add(participant);
                    }
                }
                ordering = new Conversation(id, participants, (Date) dateSerializer.deserialize(json.getString("UpdateTime")), json.getString("SyncMarker"));
            } catch (JSONException e) {
                ordering = null;
            }
        } else {
            ordering = null;
        }
        Preferences preferences2 = LauncherConfig.config;
        String localMarker = preferences2.getString("personalizationLocalMarker", null);
        String serverMarker = preferences2.getString("personalizationServerMarker", null);
        // Only the stored local marker decides the outcome: when none is stored, the service is
        // told the ordering was removed.
        if (new PersonalizationState.MarkerState(localMarker, serverMarker, ordering == null ? Collections.emptyList() : ordering.participants).localMarker == null) {
            ((PersonalizationService) this.listener).onOrderRemoved();
        }
    }

    @Override
    public void onSaved(Object obj) {
        Conversation conversation = (Conversation) obj;
        SyncListener taskListener = this.listener;
        // The conversation's title carries its marker, which is then published for this service's
        // marker key through uploadMarker.
        String marker = conversation.title;
        PersonalizationService personalizationNotifier = (PersonalizationService) taskListener;
        Objects.requireNonNull(personalizationNotifier);
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Ordering submitted successfully with marker : " + marker);
        ((MarkerService) personalizationNotifier.markerService).uploadMarker(marker);
    }

    @Override
    public void onSaveFailed(Object obj) {
        Conversation conversation = (Conversation) obj;
        SyncListener taskListener = this.listener;
        // On failure, the server marker already recorded is published in place of the failed one,
        // so the published marker does not point at the ordering that failed to save.
        String marker = conversation.title;
        PersonalizationService personalizationNotifier = (PersonalizationService) taskListener;
        Objects.requireNonNull(personalizationNotifier);
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Ordering submit failure with marker : " + marker);
        ((MarkerService) personalizationNotifier.markerService).uploadMarker(personalizationNotifier.state.markerState.serverMarker);
    }

    @Override
    public void onLoaded(Object obj) {
        Conversation conversation = (Conversation) obj;
        // A null result is treated as a removed ordering.
        if (conversation == null) {
            LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "We receive empty ordering from server.");
            ((PersonalizationService) this.listener).onOrderRemoved();
            return;
        }
        String marker = conversation.title;
        LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "Ordering received from server. Notify listener.");
        SyncListener taskListener = this.listener;
        List<Participant> list = conversation.participants;
        PersonalizationService personalizationNotifier = (PersonalizationService) taskListener;
        Objects.requireNonNull(personalizationNotifier);
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Ordering received : " + marker);
        // marker must be non-null here. A match with the local marker means this ordering is
        // already applied; for example, received "A" with local "A" returns at once.
        if (marker.equals(personalizationNotifier.state.markerState.localMarker)) {
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "We have the latest changes. skip.");
            return;
        }
        // A mismatch with the recorded server marker is only logged, and the ordering is still
        // applied.
        if (!marker.equals(personalizationNotifier.state.markerState.serverMarker)) {
            StringBuilder builder = new StringBuilder().append("Received ordering is out of sync with marker service : ").append(marker).append(" != ");
            builder.append(personalizationNotifier.state.markerState.serverMarker);
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", builder.toString());
        }
        // If the state reports itself unmarked, the provider is replaced with an
        // IndexedOrderProvider over the same state object before the new marker state is set.
        if (personalizationNotifier.state.isUnmarked()) {
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "We have used default ordering. Switch to settings based ordering.");
            personalizationNotifier.orderProvider = new IndexedOrderProvider(personalizationNotifier.state);
        }
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Save received ordering to settings.");

        PersonalizationState personalizationState = personalizationNotifier.state;
        Objects.requireNonNull(personalizationState);
        // Local and server markers both become the received marker, so a later policy update
        // carrying the same marker matches the local one and needs no action.
        personalizationState.markerState = new PersonalizationState.MarkerState(marker, marker, list);
        personalizationState.persistState();
        personalizationNotifier.notifyRepository();
    }

    public OrderingSyncService(SyncListener syncListener) {
        String deviceKey = DeviceInfo.DEVICE_KEY;
        LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "Sync service created for " + deviceKey);
        // Each device make and model gets its own store key, for example
        // launchercustomizationinfo_FOOINC_BAR2X.
        this.syncer = new JsonStore<>(String.format("launchercustomizationinfo_%s", deviceKey), this);
        this.listener = syncListener;
    }

    public void cacheOrdering(List<Participant> list, String marker) {
        LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "Resend cashed ordering to server.");
        // The ordering is wrapped with a fixed id, the current time and the given marker. The
        // marker is stored as the conversation title, which is the field onSaved and onSaveFailed
        // read as the marker.
        this.syncer.update(new Conversation("launchercustomizationinfo", list, new Date(), marker));
    }
}
