/*
 * Reacts to policy updates for one marker key. It compares the marker held in the policy store's
 * cache with the local and server markers kept by a PersonalizationService. Depending on the
 * result it does nothing, resends the local ordering, requests the server ordering, or resets to
 * defaults. It also publishes a new marker value for its key through the policy sync callback.
 * Both paths reach the store through manager.listener, which must be an ItemHostListener, and
 * onPolicyUpdated also needs owner to be a PersonalizationService; any other type fails the cast
 * with ClassCastException.
 */
package b.c.c.marker;

import app.contacts.model.Conversation;
import app.contacts.model.Participant;
import app.contacts.model.Profile;
import policy.PolicyListener;
import policy.PolicySyncCallback;
import app.launcher.section.ItemHostListener;
import b.c.c.sync.OrderingSyncService;
import b.c.c.sync.PersonalizationService;
import b.c.c.sync.PersonalizationState;
import launcher.util.LauncherLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MarkerService implements MarkerHost, PolicyListener {

    public final MarkerManager manager;
    public final String markerKey;
    public final MarkerOwner owner;

    @Override
    public void onPolicyUpdated() {
        StringBuilder builder = new StringBuilder("Update marker for ");
        builder.append(this.markerKey);
        LauncherLog.logInfoTagged(MarkerManager.class, "Marker Service", builder.toString());
        MarkerOwner markerNotifier = this.owner;
        MarkerManager.Listener listener = this.manager.listener;
        String markerKey = this.markerKey;
        ItemHostListener hostListener = (ItemHostListener) listener;
        // Looks up the current marker for this service's key; the result is null when the cache
        // holds no value for it.
        String marker = hostListener.outer.policyStore.markerServiceCache.get(markerKey);
        PersonalizationService personalizationNotifier = (PersonalizationService) markerNotifier;
        PersonalizationState.MarkerState state = personalizationNotifier.state.markerState;
        String serverMarker = state.serverMarker;
        String localMarker = state.localMarker;
        List<Participant> list = state.orderList;
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Marker received : " + marker);
        // Compare the server's marker with the local and last uploaded markers
        if (marker != null) {
            if (localMarker != null) {
                if (marker.equals(localMarker)) {
                    LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "No updates required. ordering is up to date.");
                    return;
                } else if (marker.equals(serverMarker)) {
                    LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Local ordering is newer than latest on server. Resend ordering");
                    personalizationNotifier.orderSync.cacheOrdering(list, localMarker);
                    return;
                }
            }
            // Reached when local is null or the marker matches neither stored marker. For example,
            // cache "C", local "A" and server "B" records "C" as the server marker and then asks
            // the store for the ordering.
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Request ordering. Set sync marker to " + marker);
            personalizationNotifier.state.updateServerMarker(marker);
            OrderingSyncService orderingSyncService = personalizationNotifier.orderSync;
            Objects.requireNonNull(orderingSyncService);
            LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "Request ordering from server.");
            orderingSyncService.syncer.get(Conversation.class);
        } else if (serverMarker != null) {
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Marker has been removed from server. Reset to default ordering.");
            personalizationNotifier.clearLocalState();
            personalizationNotifier.notifyRepository();
        } else if (localMarker != null) {
            LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Local ordering was never uploaded. Resend ordering");
            personalizationNotifier.orderSync.cacheOrdering(list, localMarker);
        }
    }

    public void uploadMarker(String marker) {
        StringBuilder builder = new StringBuilder("Update marker request for ");
        builder.append(this.markerKey);
        LauncherLog.logInfoTagged(MarkerManager.class, "Marker Service", builder.toString());
        MarkerManager.Listener listener = this.manager.listener;
        String key = this.markerKey;
        PolicySyncCallback policySyncCallback = ((ItemHostListener) listener).outer.policyStore.syncCallback;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(key, marker);
        // The profile carries only a single-entry map from this service's key to the marker; a
        // null marker is stored as a null value.
        Profile profile = new Profile(null, Collections.emptyMap(), hashMap);
        // requireNonNull throws NullPointerException here if the policy store has no sync
        // callback, before anything is sent.
        Objects.requireNonNull(policySyncCallback);
        LauncherLog.logInfo(PolicySyncCallback.class, "Upload policies to server.");
        policySyncCallback.dataStore.update(profile);
    }

    public MarkerService(MarkerManager manager, String markerKey, MarkerOwner markerNotifier) {
        this.manager = manager;
        this.markerKey = markerKey;
        this.owner = markerNotifier;
    }
}
