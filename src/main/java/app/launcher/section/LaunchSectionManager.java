/*
 * Turns the installed-app list into launcher content: each app becomes ComponentKey entries, which
 * expand into app items, policy-filtered section items and pinned favorites that are handed to an
 * ActionSink. The registry listener set up in the constructor rebuilds everything when the app
 * list changes, and onPolicyUpdated rebuilds from the cached keys. The first delivery runs on the
 * calling thread and later ones are posted to the main thread, where updateLaunchActions feeds
 * apps to launchActions and sorted favorites to personalizer. Protect and app-store entries are
 * added by entitlement, not taken from app data.
 */
package app.launcher.section;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.launcher.AuthorizationManager;
import app.launcher.LauncherConfig;
import app.gems.ClientMonitor;
import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import app.launchpad.model.ItemConverter;
import app.launchpad.model.LaunchItem;
import b.c.c.marker.MarkerManager;
import app.personalization.AppRepository;
import app.personalization.ListRepository;
import app.personalization.ListenerRepository;
import app.personalization.PersonalizationRepository;
import app.personalization.PersonalizationUpdater;
import policy.AppStoreEntitlementWatcher;
import policy.EntitlementManager;
import policy.PolicyListener;
import policy.PolicyManager;
import policy.PolicySyncCallback;
import app.contacts.model.Profile;
import app.launcher.section.ProtectAppSection.ProtectLaunchType;
import app.storage.ImageStore;
import b.c.c.sync.ItemRanker;
import b.c.c.sync.PersonalizationService;
import b.c.c.sync.PersonalizationState;
import b.c.c.sync.RankComparator;
import b.c.c.sync.RankerFactory;
import b.c.c.sync.ResultCallback;
import launcher.util.Extractor;
import launcher.util.Predicate2;
import launcher.util.LauncherLog;
import launcher.util.PlayStoreLauncher;
import launcher.webapps.WebAppsCache;
import launcher.webapps.WebAppsResponseHandler;
import launcher.webapps.WebAppsTarget;
import app.webapp.WebAppsResponse.AppStoreType;
import app.notes.list.AppHelpers;

import com.solmetro.launcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchSectionManager implements PolicyListener, WebAppsTarget {
    public static LaunchSectionManager instance = null;
    /**
     * Shared by all instances; the first constructor call fills it from the package manager and
     * later calls keep it.
     */
    public static String appLabel;
    public final LauncherAppRegistry repository;
    public final Context context;
    /**
     * Set once at construction, depending on whether a Play Store package is found; it enables
     * GPLAY app-store entries and the Protect GOOGLE_STORE launch type.
     */
    public boolean hasPlayStore;
    public PolicyManager policyStore;
    public AppStoreEntitlementWatcher entitlements;
    public final AppRepository personalizationService;
    public final PersonalizationService sectionProvider;
    public ListRepository personalizer;
    public PersonalizationUpdater launchActions;
    /**
     * Null until buildSections first runs; after that, onPolicyUpdated reuses these keys instead
     * of reading the registry again.
     */
    public List<ComponentKey> cachedSections;
    /**
     * Last section seen from a mobile fusion client package; it is not cleared between rebuilds,
     * so it keeps an earlier value when a new list has none. handleInternalAction uses its package
     * for the UEM app-store entry.
     */
    public LauncherItem mobileFusionSection = null;
    /**
     * Recomputed on every prepareActionData call; it controls whether the ACCESS app-store entry
     * is added.
     */
    public boolean hasAccessApp = false;
    /**
     * Starts as DirectSink, which replaces itself with a MainThreadSink after the first delivery.
     */
    public ActionSink actionSink = new DirectSink();
    public RankerFactory sorter = new ItemRanker();

    /**
     * Predicate used by filterList: a section is kept only if policies allow it and, when an
     * app-store feature pattern matches it, the user is entitled to that feature.
     */
    public class PolicyFilter implements Predicate2 {
        private PolicyFilter() {
        }

        // Returns TRUE when the section has to be left out, FALSE when it is permitted.
        @Override
        public Object extract(Object item) {
            ShortcutItem section = (ShortcutItem) item;
            Boolean filteredOut = Boolean.TRUE;
            PolicyManager policyManager = LaunchSectionManager.this.policyStore;
            boolean entitled;
            boolean permitted;
            // Sections that are not high priority are always permitted. A high-priority one needs
            // its "package.action" key set to true in the internal map or, failing that, in the
            // external map; for example, key com.x.open that is false internally but true
            // externally is still permitted.
            synchronized (policyManager) {
                entitled = true;
                if (!section.highPriority) {
                    permitted = true;
                } else {
                    permitted = false;
                    String key = String.format("%s.%s", section.packageName, section.action);
                    HashMap<String, Boolean> sectionPolicies = policyManager.internalPolicies;
                    if (sectionPolicies == null || !sectionPolicies.containsKey(key) || !policyManager.internalPolicies.get(key).booleanValue()) {
                        HashMap<String, Boolean> fallbackPolicies = policyManager.externalPolicies;
                        if (fallbackPolicies != null && fallbackPolicies.containsKey(key) && policyManager.externalPolicies.get(key).booleanValue()) {
                            permitted = true;
                        }
                    } else {
                        permitted = true;
                    }
                }
            }
            if (!permitted) {
                LauncherLog.logInfo(PolicyManager.class, "Section " + section + " not permitted due to policies.");
                return filteredOut;
            }
            AppStoreEntitlementWatcher watcher = LaunchSectionManager.this.entitlements;
            // The first pattern in the map's iteration order that matches package.action decides
            // entitlement; if no pattern matches, the section stays entitled.
            synchronized (watcher) {
                for (String feature : AppStoreEntitlementWatcher.APP_STORE_PATTERNS.keySet()) {
                    if (AppStoreEntitlementWatcher.APP_STORE_PATTERNS.get(feature).matcher(section.packageName + "." + section.action).matches()) {
                        entitled = watcher.manager.isEntitled(feature);
                        break;
                    }
                }
            }
            if (entitled) {
                return Boolean.FALSE;
            }
            LauncherLog.logInfo(PolicyManager.class, "Section " + section + " not permitted. Current user ain't entitled for this feature.");
            return filteredOut;
        }
    }

    /**
     * Delivers results on the main looper and coalesces bursts: only the newest pair passed to
     * accept before the posted runnable runs gets applied.
     */
    public class MainThreadSink implements ActionSink {
        public final Handler handler;
        public Runnable dispatch;
        public ArrayList<LauncherItem> pendingApps;
        public ArrayList<LauncherItem> pendingInternal;

        private MainThreadSink() {
            this.handler = new Handler(Looper.getMainLooper());
            this.pendingApps = null;
            this.pendingInternal = null;
            this.dispatch = new Runnable() {
                @Override
                public void run() {
                    // Reads the fields when it runs, not when it was posted, so it applies the
                    // latest pair.
                    updateLaunchActions(LaunchSectionManager.this, pendingApps, pendingInternal);
                }
            };
        }

        @Override
        public void accept(ArrayList<LauncherItem> allApps, ArrayList<LauncherItem> internalSections) {
            this.pendingApps = allApps;
            this.pendingInternal = internalSections;
            // Removing any pending dispatch before posting keeps at most one queued, so three
            // quick accepts trigger a single update.
            this.handler.removeCallbacks(this.dispatch);
            this.handler.post(this.dispatch);
        }
    }

    /**
     * Handles the first delivery only, so the initial data is applied synchronously on the calling
     * thread.
     */
    public class DirectSink implements ActionSink {
        private DirectSink() {
        }

        @Override
        public void accept(ArrayList<LauncherItem> allApps, ArrayList<LauncherItem> internalSections) {
            LaunchSectionManager.updateLaunchActions(LaunchSectionManager.this, allApps, internalSections);
            // Later deliveries go through a main-thread sink; if the update above throws, this
            // swap does not happen.
            LaunchSectionManager.this.actionSink = new MainThreadSink();
        }
    }

    public interface ActionSink {
        void accept(ArrayList<LauncherItem> allApps, ArrayList<LauncherItem> internalSections);
    }

    public LaunchSectionManager(Context context, LauncherAppRegistry appRepository, PolicyManager policyStore, AppStoreEntitlementWatcher entitlements) {
        this.context = context;
        this.hasPlayStore = PlayStoreLauncher.findPlayStorePackage(this.context) != null;
        this.repository = appRepository;
        // Every change to the app registry rebuilds all section data and then asks the policy sync
        // callback's data store for the Profile; requireNonNull throws after the rebuild if the
        // callback is missing.
        appRepository.listeners.add(new ChangeNotifier.ChangeListener<AppEntry>() {
            @Override
            public void onChanged(Collection<AppEntry> apps) {
                LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Application repository has changed. Prepare section data.");
                LaunchSectionManager.this.buildSections(apps);
                LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Prepare section data.");
                PolicySyncCallback policy = LaunchSectionManager.this.policyStore.syncCallback;
                Objects.requireNonNull(policy);
                LauncherLog.logInfo(PolicySyncCallback.class, "Receive policies from server.");
                policy.dataStore.get(Profile.class);
            }
        });
        PersonalizationState state = new PersonalizationState();
        this.personalizer = new ListRepository();
        this.policyStore = policyStore;
        PolicyManager policy = this.policyStore;
        Objects.requireNonNull(policy);
        // Weak references let the policy store and entitlement watcher call back without keeping
        // this manager alive.
        policy.listener = new WeakReference<>(this);
        this.entitlements = entitlements;
        entitlements.listener = new WeakReference<>(this);
        // The converter and callback defer to sectionProvider, which is assigned further down, so
        // they must not run before the constructor finishes.
        this.personalizationService = new AppRepository(new ItemConverter<LaunchItem, LauncherItem>() {
            @Override
            public List<LaunchItem> convert(Collection<LauncherItem> items) {
                return LaunchSectionManager.this.sectionProvider.convert(items);
            }
        });
        ListenerRepository sectionList = new ListenerRepository(new ResultCallback<LauncherItem>() {
            @Override
            public void onResult(List<LauncherItem> results) {
                LaunchSectionManager.this.sectionProvider.onResult(results);
            }
        });
        // When the section list changes, its entries are converted for the personalization
        // repository, which then notifies its own listeners.
        sectionList.listeners.add(new ChangeNotifier.ChangeListener<LauncherItem>() {
            @Override
            public void onChanged(Collection<LauncherItem> entries) {
                AppRepository personalizer = LaunchSectionManager.this.personalizationService;
                personalizer.items = personalizer.converter.convert(entries);
                LauncherLog.logInfoTagged(PersonalizationRepository.class, "Personalization Service", "Repository has changed. Notify listeners.");
                personalizer.notifyListeners(personalizer.items);
            }
        });
        // markerService is already set here, because field initializers run before the constructor
        // body even though the field is declared below.
        this.sectionProvider = new PersonalizationService(state, markerService, sectionList);
        this.launchActions = new PersonalizationUpdater(sectionList);
        policy = this.policyStore;
        // Policy syncs are routed to a marker handler that shares the provider's personalization
        // state.
        policy.interceptor = new PersonalizationService.SyncMarkerHandler(this.sectionProvider.state);
        if (appLabel == null) {
            appLabel = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
    }

    /**
     * Initialized before the constructor body runs, so the PersonalizationService built there
     * receives this instance rather than null.
     */
    public MarkerManager markerService = new MarkerManager(new ItemHostListener(this));

    /**
     * Applies one delivery: apps and sections become launchActions' read-only source, and
     * favorites are sorted in place by the ranker's order, stored in personalizer and announced to
     * its listeners. The unmodifiable view and personalizer hold these same lists, so callers must
     * not keep changing them.
     */
    public static void updateLaunchActions(LaunchSectionManager sectionManager, List<LauncherItem> apps, List<LauncherItem> internalSections) {
        LauncherLog.logInfo(LaunchSectionManager.class, "Launch action data updated.");
        PersonalizationUpdater actionList = sectionManager.launchActions;
        actionList.filteredSource = Collections.unmodifiableList(apps);
        actionList.refresh();
        Collections.sort(internalSections, new RankComparator(sectionManager.sorter.createRanker(internalSections)));
        ListRepository personalizer = sectionManager.personalizer;
        personalizer.items = internalSections;
        LauncherLog.logInfoTagged(ListRepository.class, "Personalization Service", "Repository has changed. Notify listeners.");
        personalizer.notifyListeners(personalizer.items);
    }

    @Override
    public void onPolicyUpdated() {
        LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Policies updated.");
        // Marker service listeners are notified first, and cleared weak references are pruned
        // during the same loop.
        MarkerManager markerService = this.markerService;
        Objects.requireNonNull(markerService);
        LauncherLog.logInfoTagged(MarkerManager.class, "Marker Service", "Notify service updated.");
        Iterator<WeakReference<PolicyListener>> iterator = markerService.listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<PolicyListener> ref = iterator.next();
            if (ref.get() == null) {
                iterator.remove();
            } else {
                ref.get().onPolicyUpdated();
            }
        }
        // Rebuilding from the cached keys reruns policy and entitlement filtering without
        // rereading the registry; if there is no cache yet, buildSections creates one from the
        // registry snapshot.
        if (this.cachedSections != null) {
            LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Prepare launch actions data from cache.");
            prepareActionData(this.cachedSections);
            return;
        }
        LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Section cache not exist. Update launch data from application list.");
        buildSections(this.repository.snapshot());
    }

    /**
     * Sets the app-store entry in launchActions' extra items; without the appstore entitlement,
     * the extra items are left as they were.
     */
    public final void handleInternalAction(AppStoreType appStoreType) {
        LauncherLog.logInfo(LaunchSectionManager.class, "Launch Internal action data updated.");
        if (EntitlementManager.EntitlementManagerHolder.INSTANCE.isEntitled("com.garrobex.feature.appstore")) {
            List<LauncherItem> internalSections = new ArrayList<>();
            // appStore doubles as the log message: each branch sets it either to null or to a
            // not-installed message, and only a non-null value is logged.
            String appStore = String.valueOf(appStoreType);
            LauncherLog.logInfo(LaunchSectionManager.class, "appstore type:" + appStore);
            switch (appStoreType) {
                case MISSING:
                case UEM:
                    if (this.mobileFusionSection == null) {
                        appStore = "UEM app is not installed";
                        break;
                    }
                    // The MISSING and UEM cases both produce a UEM section with the package of the
                    // last mobile fusion section seen.
                    internalSections = createInternalSection(this.mobileFusionSection.packageName, AppStoreType.UEM);
                    appStore = null;
                    break;
                case GPLAY:
                    if (this.hasPlayStore) {
                        // Play Store and Access entries carry an empty package name.
                        internalSections = createInternalSection("", appStoreType);
                        appStore = null;
                    } else {
                        appStore = "Google playstore app is not installed";
                    }
                    break;
                case ACCESS:
                    if (this.hasAccessApp) {
                        internalSections = createInternalSection("", appStoreType);
                        appStore = null;
                    } else {
                        appStore = "Access app is not installed";
                    }
                    break;
                case INVALID:
                    LauncherLog.logError(LaunchSectionManager.class, "appstore type is invalid");
                    appStore = null;
                    break;
                default:
                    appStore = null;
                    break;
            }
            if (appStore != null) {
                LauncherLog.logInfo(LaunchSectionManager.class, appStore);
            }
            // Runs on every entitled call, so an empty list clears an app-store entry set by an
            // earlier call.
            this.launchActions.extraItems = internalSections;
            this.launchActions.refresh();
        }
    }

    /**
     * Expands keys in order: type 0 adds the app's own item, types 1 and 3 add its regular and
     * flagged sections, and type 2 adds its pinned sections as ListedAppSection favorites. Each
     * section list is policy-filtered first, and unknown types add nothing.
     */
    public final void prepareActionData(List<ComponentKey> items) {
        ArrayList<LauncherItem> sectionData = new ArrayList<>();
        ArrayList<LauncherItem> favorites = new ArrayList<>();
        // The order counter only feeds the trace log.
        int i = 1;
        Iterator<ComponentKey> keyIterator = items.iterator();
        LauncherItem appStorePinnedSection = null;
        LauncherLog.traceTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "prepare launcher action data ****************");
        while (keyIterator.hasNext()) {
            ComponentKey key = keyIterator.next();
            AppEntry app = key.provider;
            String packageName = app.packageName;
            int flag = key.type;
            int nextOrder = i + 1;
            LauncherLog.traceTagged(LaunchSectionManager.class, "LAUNCHER_LIB", packageName + " " + flag + " order =" + i);
            switch (key.type) {
                case 0:
                    sectionData.add(new AppLauncherItem(app));
                    break;
                case 1:
                    if (app.regularSections != null) {
                        addSections(Collections.unmodifiableList(app.regularSections), sectionData);
                    }
                    break;
                case 2:
                    if (app.pinnedSections != null) {
                        favorites.addAll(AppHelpers.mapList(AppHelpers.filterList(Collections.unmodifiableList(app.pinnedSections), new PolicyFilter()), new AppToSectionMapper(this)));
                    }
                    break;
                case 3:
                    if (app.flaggedSections != null) {
                        addSections(Collections.unmodifiableList(app.flaggedSections), sectionData);
                    }
                    break;
                default:
                    break;
            }
            i = nextOrder;
        }
        boolean accessAppInstalled = false;
        // Scans the built sections for the mobile fusion client and the Access app; the install
        // check stops once an installed Access package is found.
        for (LauncherItem section : sectionData) {
            if (section.packageName.equals("com.rim.mobilefusion.client.dev") || section.packageName.equals("com.rim.mobilefusion.client")) {
                this.mobileFusionSection = section;
                // The last app-store section of the client is remembered and removed from the list
                // below.
                if (section.activityName.equals("bbappStore")) {
                    appStorePinnedSection = section;
                }
            }
            if (section.packageName.equals("com.solmetro.gdgma") || section.packageName.equals("com.solmetro.goodaccess.enterprise")) {
                if (!accessAppInstalled) {
                    accessAppInstalled = PlayStoreLauncher.isPackageInstalled(this.context, section.packageName);
                }
            }
        }
        this.hasAccessApp = accessAppInstalled;
        if (appStorePinnedSection != null) {
            sectionData.remove(appStorePinnedSection);
            LauncherLog.traceTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Remove Apps section from the updated section list!");
        }
        // Reads mobileFusionSection, hasAccessApp and hasPlayStore, so the scan above must finish
        // before this call.
        handleInternalAction(AppStoreType.fromIndex(LauncherConfig.getAppStoreType()));
        ListIterator<LauncherItem> iterator = sectionData.listIterator();
        // Every Protect entry is removed. Protect sections are then added back according
        // to entitlement.
        while (iterator.hasNext()) {
            LauncherItem launcherItem = iterator.next();
            if (launcherItem.packageName.equals("com.garrobex.protect") || launcherItem.packageName.equals("com.garrobex.protect.enterprise")) {
                iterator.remove();
            }
        }
        // Enterprise Protect launches through ICC when threat detection is reported and the
        // package is installed; otherwise it opens in the BB app store.
        EntitlementManager entitlementManager = EntitlementManager.EntitlementManagerHolder.INSTANCE;
        if (entitlementManager.isEntitled("com.garrobex.protect.enterprise")) {
            ProtectLaunchType launchType;
            if (AppHelpers.hasThreatDetection("com.garrobex.protect.enterprise")
                    && PlayStoreLauncher.isPackageInstalled(this.context, "com.garrobex.protect.enterprise")) {
                launchType = ProtectLaunchType.ICC;
            } else {
                launchType = ProtectLaunchType.BB_APPSTORE;
            }
            sectionData.add(new ProtectAppSection(launchType, this.context.getDrawable(ProtectAppSection.protectEntIconRes), "Protect", "com.garrobex.protect.enterprise", "com.garrobex.protect.enterprise"));
        }
        // Consumer Protect adds a Play Store fallback before the BB app store; both Protect
        // entries are added when both entitlements hold.
        if (entitlementManager.isEntitled("com.garrobex.protect")) {
            ProtectLaunchType launchType;
            if (AppHelpers.hasThreatDetection("com.garrobex.protect")
                    && PlayStoreLauncher.isPackageInstalled(this.context, "com.garrobex.protect")) {
                launchType = ProtectLaunchType.ICC;
            } else if (this.hasPlayStore) {
                launchType = ProtectLaunchType.GOOGLE_STORE;
            } else {
                launchType = ProtectLaunchType.BB_APPSTORE;
            }
            sectionData.add(new ProtectAppSection(launchType, this.context.getDrawable(ProtectAppSection.protectIconRes), "Protect", "com.garrobex.protect", "com.garrobex.protect"));
        }
        // Favorites are passed as the second argument, and updateLaunchActions sorts them.
        this.actionSink.accept(sectionData, favorites);
    }

    /**
     * Loads cached web apps into this target first, then requests fresh ones when forced or when
     * at least cacheDuration milliseconds have passed since the stored request time. A stored time
     * of 0, the default, makes the elapsed time the full current epoch milliseconds.
     */
    public void loadWebApps(boolean forceReload) {
        WebAppsCache webAppsCache = WebAppsCache.INSTANCE;
        Objects.requireNonNull(webAppsCache);
        LauncherLog.logInfoTagged(webAppsCache, "loadWebApps", "force:" + forceReload);
        Context context = AuthorizationManager.getInstance().getContext();
        webAppsCache.imageCache = new ImageStore(context, "webAppsIcons");
        webAppsCache.loadFromCache(this);
        if (forceReload || System.currentTimeMillis() - LauncherConfig.config.getLong("webAppsLastReqTime", 0L) >= WebAppsCache.cacheDuration) {
            LauncherLog.logInfoTagged(webAppsCache, "webApps", "loadFromUEMServer start loading");
            HttpRequest2.HeaderList headerList = new HttpRequest2.HeaderList();
            // A forced reload is signalled to the server through a header.
            if (forceReload) {
                headerList.headers.add(new HttpRequest2.Header2("X-ForceReload", "true"));
            }
            ContentType contentType = ContentType.JSON;
            JSONObject data = new JSONObject();
            // The body is {"req":"getApps","reqBody":{"chKey":stored change key}}; if a JSON
            // failure occurs, it is logged and the request is still sent with whatever was already
            // added.
            try {
                data.put("req", "getApps");
                data.put("reqBody", new JSONObject().put("chKey", LauncherConfig.config.getString("webAppsChangeKey", "")));
            } catch (JSONException e) {
                LauncherLog.logInfoTagged(webAppsCache, "WebApps", "JSONException occured when updating presence subscription.");
            }
            HttpRequest2 msg = HttpRequest2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests", headerList, new MessageBody(contentType, data));
            ClientMonitor authClient = ClientMonitor.AuthClientHolder.INSTANCE;
            // The response handler receives both the cache and this manager as its target.
            authClient.client.enqueue(new RequestContext(msg, new WebAppsResponseHandler(webAppsCache, this), webAppsCache.cache));
            return;
        }
        LauncherLog.logInfoTagged(webAppsCache, "webApps", "loadFromUEMServer return");
    }

    /**
     * Chooses key types per app: an app with regular or flagged sections gets types 1, 3 and 2 if
     * it is this launcher's own package or has a launch service, otherwise only 0. An app without
     * them gets 0 and 2 when it has pinned sections, otherwise 0. For example, a third-party app
     * with only pinned sections yields keys 0 and 2: its icon plus favorites.
     */
    public final void buildSections(Collection<AppEntry> data) {
        ArrayList<ComponentKey> arrayList = new ArrayList<>();
        for (AppEntry app : data) {
            int[] types = new int[]{1, 3, 2};
            int[] appTypes = new int[]{0};
            int[] allAppTypes = new int[]{0, 2};
            boolean adminSection = this.context.getPackageName().equals(app.packageName) || app.hasLaunchService;
            boolean hasList = (app.regularSections != null && app.regularSections.size() > 0) || (app.flaggedSections != null && app.flaggedSections.size() > 0);
            // Section lists are only expanded for this app or apps with a launch service.
            if (hasList) {
                if (!adminSection) {
                    types = appTypes;
                }
            } else {
                types = (app.pinnedSections == null || app.pinnedSections.size() <= 0) ? appTypes : allAppTypes;
            }
            for (int type : types) {
                arrayList.add(new ComponentKey(app.packageName, type, app));
            }
        }
        // Cached before preparation so that onPolicyUpdated can rebuild from the same keys.
        this.cachedSections = arrayList;
        prepareActionData(arrayList);
    }

    /**
     * Returns a one-item list holding the app-store section, with the same UEM apps icon and label
     * for every type.
     */
    public final List<LauncherItem> createInternalSection(String packageName, AppStoreType appStoreType) {
        ArrayList<LauncherItem> sections = new ArrayList<>();
        sections.add(new SectionLauncherItem(appStoreType, packageName, this.context.getResources().getDrawable(R.drawable.launcher_uem_apps), this.context.getString(R.string.launcher_internal_section_apps)));
        return sections;
    }

    public final void addSections(List<ShortcutItem> shortcutItems, ArrayList<LauncherItem> sectionData) {
        // Sections that PolicyFilter marks TRUE are left out, and the rest are wrapped as
        // SectionItem entries and appended to sectionData.
        sectionData.addAll(AppHelpers.mapList(AppHelpers.filterList(shortcutItems, new PolicyFilter()), new Extractor() {
            @Override
            public Object extract(Object item) {
                ShortcutItem action = (ShortcutItem) item;
                return new SectionItem(action);
            }
        }));
    }
}
