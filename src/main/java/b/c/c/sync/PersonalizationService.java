/*
 * Keeps the launcher's item order in line with a synced personalization record. The constructor
 * ties a device-specific MarkerService and an OrderingSyncService to this object and picks an
 * order provider from the shared PersonalizationState. onResult then sorts each item list with
 * that provider, and convert uses the same saved order to split items into favorites and sections.
 * When the server drops the record, onOrderRemoved clears the marker, wipes the stored state and
 * re-sets the repository's items, so later sorts fall back to ItemRanker.
 */
package b.c.c.sync;

import app.launcher.LauncherConfig;
import app.launchpad.filter.ListSection;
import app.launchpad.model.ItemConverter;
import app.launchpad.model.LaunchItem;
import b.c.c.marker.MarkerCallback;
import b.c.c.marker.MarkerHost;
import b.c.c.marker.MarkerManager;
import b.c.c.marker.MarkerOwner;
import b.c.c.marker.MarkerService;
import app.contacts.model.Participant;
import app.contacts.model.Profile;
import policy.PolicyInterceptor;
import app.personalization.PersonalizationRepository;
import app.launcher.section.LauncherItem;
import app.storage.Preferences;
import launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalizationService implements MarkerOwner, ResultCallback<LauncherItem>, OrderingSyncService.SyncListener, ItemConverter<LaunchItem, LauncherItem> {
    /**
     * Shared with IndexedOrderProvider and SyncMarkerHandler; MarkerState itself is immutable, so
     * every change replaces the whole value.
     */
    public PersonalizationState state;
    public OrderRepositoryContract repository;
    public RankerFactory orderProvider;
    /**
     * Reset on each onResult to a fresh ItemRanker ranking of that list, separate from the
     * provider used for sorting.
     */
    public Ranking ranking;
    public MarkerHost markerService;
    public OrderingSyncService orderSync;

    /**
     * markerCallback must be a MarkerManager and orderingRepository a PersonalizationRepository
     * (see notifyRepository), or the casts throw ClassCastException.
     */
    public PersonalizationService(PersonalizationState personalizationState, MarkerCallback markerCallback, OrderRepositoryContract orderingRepository) {
        this.state = personalizationState;
        this.orderSync = new OrderingSyncService(this);
        // The key includes the device key, so each device keeps its own marker; SyncMarkerHandler
        // builds the same string and the two must stay identical.
        String markerKey = String.format("launchercustomizationsyncmarker_%s", DeviceInfo.DEVICE_KEY);
        MarkerManager markerManager = (MarkerManager) markerCallback;
        LauncherLog.logInfoTagged(MarkerManager.class, "Marker Service", "Create service for " + markerKey);
        MarkerService service = new MarkerService(markerManager, markerKey, this);
        // The manager holds the service only weakly; the markerService field set below is what
        // keeps it alive.
        markerManager.listeners.add(new WeakReference<>(service));
        this.markerService = service;
        this.repository = orderingRepository;

        // ItemRanker is a fall back provider for indexed order provider
        this.orderProvider = this.state.isUnmarked() ? new ItemRanker() : new IndexedOrderProvider(this.state);
    }

    //region ResultCallback
    @Override
    public void onResult(List<LauncherItem> list) {
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "ApplyOrder get called.");
        ranking = new ItemRanker().createRanker(list);
        // Sorts the caller's list in place. With IndexedOrderProvider, rank is the index in the
        // saved order after dropping ids not in the list and adding the list's other ids: saved
        // [c, a, x] and items [a, b, c] give order [c, a, b], so a ranks 1.
        Collections.sort(list, new RankComparator(orderProvider.createRanker(list)));
    }
    //endregion

    public void onOrderRemoved() {
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Ordering record has been removed from server. Clear marker info.");
        MarkerService service = (MarkerService) markerService;
        String marker = service.markerKey;
        LauncherLog.logInfoTagged(MarkerManager.class, "Marker Service", "Remove marker request for " + marker);
        // A null marker is sent as the removal request for this device's key.
        service.uploadMarker(null);
        // Runs before notifyRepository so anything the repository update triggers already sees the
        // empty state and the ItemRanker provider.
        clearLocalState();
        notifyRepository();
    }

    //region Marker Converter
    @Override
    public List<LaunchItem> convert(Collection<LauncherItem> items) {
        List<LaunchItem> list = new ArrayList<>();
        Collection<Participant> collection = this.state.markerState.orderList;
        // Participants sharing a key overwrite earlier ones, so the last one decides the section.
        Map<String, Participant> map = new HashMap<>();
        for (Participant p : collection) {
            map.put(p.key, p);
        }

        for (LauncherItem launcherItem : items) {
            String id = launcherItem.getId();
            ListSection section = ListSection.SECTIONS;
            // An id goes to FAVORITES only if it is in the saved order and marked enabled; unknown
            // or disabled ids stay in SECTIONS, and the output keeps the input order.
            if (map.containsKey(id) && map.get(id).enabled) {
                section = ListSection.FAVORITES;
            }
            list.add(new LaunchItem(launcherItem, section));
        }
        return list;
    }
    //endregion

    public final void clearLocalState() {
        LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Clear local state. Rollback to default ordering.");
        // A null local marker makes isUnmarked true, which matches the ItemRanker fallback set
        // below.
        this.state.markerState = new PersonalizationState.MarkerState(null, null, Collections.<Participant>emptyList());
        Preferences store = LauncherConfig.config;
        // Clears the same three preference keys that PersonalizationState reads at construction
        // and persistState writes.
        store.putJsonObject("personalizationLocalMarker", null);
        store.putJsonObject("personalizationServerMarker", null);
        store.putJsonObject("personalizationOrderList", null);
        this.orderProvider = new ItemRanker();
    }

    public final void notifyRepository() {
        PersonalizationRepository launcherRepository = (PersonalizationRepository) this.repository;
        LauncherLog.logInfoTagged(PersonalizationRepository.class, "Personalization Service", "Order has changed. Update repository.");
        // Re-sets the repository's own current items rather than new ones, so the repository goes
        // through its update with the changed order.
        launcherRepository.setItems(launcherRepository.items);
    }

    // PolicyInterceptor which is used only to get the marker service marker
    public static class SyncMarkerHandler implements PolicyInterceptor {
        public PersonalizationState state;

        public SyncMarkerHandler(PersonalizationState state) {
            this.state = state;
        }

        @Override
        public void intercept(Profile profile) {
            // Profiles with a name carry policies (dispatchUpdate logs them that way); only
            // nameless marker profiles are read here.
            if (profile.name != null) return;
            String key = String.format("launchercustomizationsyncmarker_%s", DeviceInfo.DEVICE_KEY);
            String updatedMarker = profile.labels.get(key);
            if (updatedMarker != null) {
                // A missing label leaves the state untouched; otherwise the new server marker is
                // stored and persisted at once.
                this.state.updateServerMarker(updatedMarker);
            }
        }
    }

   /**
    * This has no members; notifyRepository casts it to PersonalizationRepository.
    */
   public interface OrderRepositoryContract {}
}
