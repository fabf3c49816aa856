/*
 * Tracks container lock state, entitlements, analytics server settings and a push token for an
 * analytics feature, all held on one shared instance. App-state broadcasts and entitlement
 * callbacks hand their work to a single-thread executor, so those handlers run one at a time in
 * arrival order. The usual chain is: an authorized or entitlement-update event leads to
 * fetchGeoEntitlement, then geoCallback, which either marks both entitlements on and calls
 * fetchServerDetails, or asks for the analytics entitlement, whose callback decides whether to
 * fetch server details. Gate methods such as canRunWanIpTask and canMakeNetworkRequest combine the
 * flags this chain sets. Push tokens are requested with retries and a timeout, and results come
 * back through pushReceiver.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.analytics.AnalyticsHolder;
import app.analytics.AppUtils;
import app.analytics.StateRefreshTask;

import platform.runtime.MenuHelper;

import com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.solmetro.gd.GDAndroidAPI;
import com.solmetro.gd.GDAppResultCode;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.GDVersion;
import com.solmetro.gd.aqdzk.hsspw;
import com.solmetro.gd.aqdzk.psj;
import com.solmetro.gd.containerstate.ContainerState;
import com.solmetro.gd.dzzal.rodxq;
import com.solmetro.gd.dzzal.tfpzj;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.push.PushChannel;
import com.solmetro.gd.qvfxc.zgfkv;
import com.solmetro.gd.utility.DynamicsSharedUserID;
import com.solmetro.gd.uujqz.efljv;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the receiver for container state actions and also implements AnalyticsCallbacks. The
 * private constructor means the static instance is the only object, so the reads of instance.X in
 * several methods touch the same fields as this.
 */
public class AnalyticsManager extends BroadcastReceiver implements AnalyticsCallbacks {

    /**
     * Created eagerly when the class loads. The final fields gdApi, sharedUserIdProvider and
     * containerState are therefore captured from MenuHelper at that moment.
     */
    public static final AnalyticsManager instance = new AnalyticsManager();

    /**
     * containerAuthorizedOnce stays false until the first AUTHORIZED action, or a blocked LOCKED
     * action when a BIS status is already stored. Both entitlement flags start true, so
     * isAnalyticsEnabled returns true before any callback arrives, while isAnalyticsReady stays
     * false until analyticsEntitlementReceived is set. blockedByLock is set only by a
     * GDErrorBlocked lock and cleared on AUTHORIZED. tokenTimeoutPending is true from connect
     * until the channel opens or errors.
     */
    public boolean containerAuthorizedOnce, geoLocationEntitled = true, analyticsEntitled = true, pushReceiverRegistered,
            serverDetailsReceived = false, enterpriseIdActivated = false, blockedByLock = false, tokenTimeoutPending;

    /**
     * These are boxed, but every write in this class stores a non-null value, so the `true !=`
     * comparisons unbox safely.
     */
    public Boolean geoEntitlementReceived = Boolean.FALSE, analyticsEntitlementReceived = Boolean.FALSE;

    /**
     * These are cached values from the application config. The getters reload the config when a
     * value is missing. pushToken is reset to an empty string when the channel closes or errors.
     */
    public String enterpriseId = null, containerId = null, eEcoId = null, userGuid = null, uemTenantId = null,
            deviceId = null, dynamicsSharedUserId = null, pushToken;

    public final Class logTag = AnalyticsManager.class;

    public EventListener listener;

    /**
     * Every broadcast and callback handler posts work here, which keeps state changes in sequence.
     * ensureExecutorRunning swaps in a new executor once this one has terminated.
     */
    public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Reflects only the last priority-1 server entry handled by fetchServerDetails. It is true
     * when that entry had a host not rejected by zgfkv.jcf and a port above zero.
     */
    public boolean usingCustomServer = false;
    public boolean includeContainer = false;
    /**
     * This class never assigns connectivityManager. It must be set before isRequestAllowed or
     * canMakeNetworkRequest runs, because both call pvn() on it without a null check.
     */
    public com.solmetro.gd.bmuat.zgfkv connectivityManager;
    public tfpzj pushTokenListener = new tfpzj();
    /**
     * Kept so that cancelTokenTimeout can stop the 60-second timer when the channel opens or
     * reports an error first.
     */
    public ScheduledFuture tokenTimeoutTask;
    /**
     * Created lazily on the first request that finds a push channel, then reused for later
     * connects.
     */
    public PushChannel pushChannel;
    /**
     * Overwritten on each requestPushToken call, including retries. Every use casts it to tfpzj,
     * so callers are expected to pass that type.
     */
    public EmptyMarker tokenCallback;
    /**
     * Final fields copy the MenuHelper statics once. Later reassignment of those statics is not
     * seen here.
     */
    public final GDAndroidAPI gdApi = MenuHelper.api;
    public final DynamicsSharedUserID sharedUserIdProvider = MenuHelper.sharedUserIdProvider;

    public final ContainerState containerState = MenuHelper.containerState;


    /**
     * Private so that no second instance can exist beside instance.
     */
    private AnalyticsManager() {
    }

    /**
     * Reads the package name from the context held by the shared analytics holder, not from a
     * context passed in.
     */
    public String getPackageName2() {
        return AnalyticsHolder.INSTANCE.analytics.getContext().getPackageName();
    }


    public String getClientVersion() {
        return gdApi.getClientVersion();
    }

    /**
     * Intents with no action are dropped. The action is copied to a final local so the lambda can
     * use it. The handling itself runs on the executor, so onReceive returns at once. Actions not
     * listed in the switch do nothing.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action;
        if (intent != null && (action = intent.getAction()) != null) {
            ensureExecutorRunning();
            executor.execute(() -> {

                hsspw.jcf(logTag, "Analytics Received a GD Event.");

                switch (action) {

                    case "com.solmetro.gd.AUTHORIZED":

                        psj.tdoao(logTag, "Received GD Notification: State Changed - Authorized");
                        // The old value is saved before clearing, so the later unblock step can
                        // still tell that a lock had blocked the app.
                        boolean wasBlocked = blockedByLock;
                        blockedByLock = false;
                        // The first authorization only records the fact and calls onStop. Later
                        // ones call onStart, then onSuccess if analytics is ready. For example,
                        // after LOCKED with GDErrorBlocked and then AUTHORIZED, wasBlocked is
                        // true, so the geo entitlement is fetched again.
                        if (true != containerAuthorizedOnce) {

                            containerAuthorizedOnce = true;
                            if (listener != null) {
                                listener.onStop();
                            }
                        } else {

                            if (listener != null) {
                                listener.onStart();
                            }
                            // isAnalyticsReady needs analyticsEntitlementReceived, which either
                            // entitlement callback may set.
                            if (isAnalyticsReady() && listener != null) {
                                listener.onSuccess();
                            }
                            if (wasBlocked) {

                                fetchGeoEntitlement();
                                psj.pmopa(logTag, "Application gets Unblocked.");
                            }

                            // The no-argument eahy() runs only when eahy("SDERequest") returns
                            // false.
                            if (true != com.solmetro.gd.tkpkr.psj.pvn()
                                    .eahy("SDERequest")) {
                                com.solmetro.gd.tkpkr.psj.pvn().eahy();
                            }
                        }
                        break;

                    case "com.solmetro.gd.LOCKED":
                        final Bundle extras;
                        if ((extras = intent.getExtras()) != null) {

                            // The lock reason is stored under the same key as the action name. A
                            // missing reason is shown as GDErrorNone and skips the blocked
                            // handling.
                            final GDAppResultCode reasonForLock = (GDAppResultCode) extras
                                    .get("com.solmetro.gd.LOCKED");

                            psj.tdoao(logTag, "Received GD Notification: State Changed - Locked, Reason - "
                                    + ((reasonForLock != null) ? reasonForLock : "GDErrorNone"));

                            if (reasonForLock != null) {

                                // A blocked lock sets blockedByLock. If the container was never
                                // authorized in this process but storage already holds
                                // BISEntitlementStatus from an earlier geo callback, the container
                                // is treated as authorized once. Example: fresh start, key
                                // present, reason GDErrorBlocked, so the flag is set, onStop is
                                // called, and the break skips the SDE step below.
                                if (reasonForLock.equals(GDAppResultCode.GDErrorBlocked)) {

                                    psj.pmopa(logTag, "Application gets Blocked.");
                                    blockedByLock = true;
                                    // True when the key is absent from storage, which means no geo
                                    // callback has persisted a status yet.
                                    final boolean isEntitlementEmpty = !AppUtils.storageManager.containsKey(
                                            "BISEntitlementStatus");
                                    if (true != containerAuthorizedOnce && true != isEntitlementEmpty) {
                                        psj.tdoao(logTag, "Container is unlocked once in Blocked state.");
                                        containerAuthorizedOnce = true;
                                        if (listener != null) {
                                            listener.onStop();
                                        }
                                        break;
                                    }
                                }
                            }
                        } else {
                            psj.tdoao(logTag, "Received GD Notification: State Changed - Locked, Reason - GDErrorNone");
                        }
                        // Reached for every other lock outcome, including missing extras and
                        // non-blocked reasons. Nothing runs unless wtlq() returns true.
                        final com.solmetro.gd.tkpkr.psj sdeService = com.solmetro.gd.tkpkr.psj.pvn();
                        if (sdeService.wtlq()) {
                            if (true != sdeService.eahy("SDERequest")) {
                                sdeService.eahy(false);
                            }
                        }
                        break;

                    case "com.solmetro.gd.WIPED":

                        psj.tdoao(logTag, "Received GD Notification: Wiped");
                        com.solmetro.gd.uujqz.psj.pmopa().eahy();
                        break;

                    // A policy update changes no state here.
                    case "com.solmetro.gd.UPDATE_POLICY":

                        psj.tdoao(logTag, "Received GD Notification: Policy Update");
                        break;

                    case "com.solmetro.gd.UPDATE_CONFIG":

                        psj.tdoao(logTag, "Received GD Notification: Config Update");
                        // Rereads enterprise, container and device ids and may trigger the EID
                        // activation steps inside loadApplicationConfig.
                        loadApplicationConfig();
                        break;

                    case "com.solmetro.gd.UPDATE_SERVICES":

                        psj.tdoao(logTag, "Received GD Notification: Service Update");
                        // Server details are refetched only after analytics is ready. Passing
                        // false keeps fetchServerDetails from calling listener.onSuccess again.
                        if (isAnalyticsReady()) {
                            fetchServerDetails(false);
                        }
                        break;

                    // This action arrives only if the filter was built with isOEMSupported true,
                    // which registerAppStateReceiver always does.
                    case "com.solmetro.gd.UPDATE_ENTITLEMENTS":

                        fetchGeoEntitlement();
                        break;

                }
            });
        }
    }

    /**
     * arg1 equal to 0 is treated as success. Any other value leaves the stored and in-memory
     * entitlement untouched.
     */
    public final GDEntitlementVersionsRequestCallback analyticsCallback = new GDEntitlementVersionsRequestCallback() {

        @Override
        public void onReceivedEntitlementVersions(final int arg0, final int arg1, final List<GDVersion> versions) {

            psj.tdoao(logTag, "Callback for Analytics Entitlement Received.");

            if (arg1 == 0) {

                ensureExecutorRunning();
                executor.execute(new Runnable() {

                    @Override
                    public void run() {

                        // The earlier state comes from storage, not memory, so a change is
                        // detected against what was last persisted, even across restarts.
                        boolean isPreviousAnalyticsEnabled = AppUtils.storageManager.getBoolean(
                                "AnalyticsEntitlementStatus");
                        // A non-empty version list means entitled.
                        analyticsEntitled = (true != versions.isEmpty());

                        psj.pmopa(logTag, "Received Analytics Entitlement - isAnalyticsEntitlementEnabled: "
                                + analyticsEntitled);

                        psj.tdoao(logTag, String.format("Analytics Entitlement Status : %s.",
                                isAnalyticsEnabled()));

                        // The first callback in the process always persists the status and acts on
                        // it. Later callbacks act only if isAnalyticsEnabled differs from the
                        // stored value. Because isAnalyticsEnabled also includes
                        // geoLocationEntitled, a geo-entitled app never sees a toggle here.
                        // Example: geo false, stored true, empty list, so enabled becomes false,
                        // the status is toggled, false is stored, and onSuccess runs.
                        if (true != analyticsEntitlementReceived) {

                            analyticsEntitlementReceived = true;

                            AppUtils.storageManager.putBoolean(
                                    "AnalyticsEntitlementStatus", isAnalyticsEnabled());

                            // Either branch ends in a single onSuccess. fetchServerDetails(true)
                            // calls it after reading the servers, while the not-entitled path
                            // calls it directly.
                            if (analyticsEntitled) {

                                fetchServerDetails(true);
                            } else {

                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }

                        } else {

                            boolean isAnalyticsEntitlementToggled =
                                    isPreviousAnalyticsEnabled != (isAnalyticsEnabled());

                            if (isAnalyticsEntitlementToggled) {

                                psj.pmopa(logTag, "Analytics Entitlement status toggled.");

                                AppUtils.storageManager.putBoolean(
                                        "AnalyticsEntitlementStatus", isAnalyticsEnabled());

                                if (analyticsEntitled) {

                                    fetchServerDetails(true);
                                } else {

                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                }
                            } else {

                                psj.tdoao(logTag, "No change in Analytics Entitlement status.");
                            }
                        }
                    }
                });
            } else {
                psj.eahy(logTag, "Analytics Entitlements failed to complete, "
                        + "preserving Analytics Entitlement status: " + analyticsEntitled);
            }
        }
    };

    /**
     * Uses the same success rule as analyticsCallback: arg1 equal to 0.
     */
    public GDEntitlementVersionsRequestCallback geoCallback = new GDEntitlementVersionsRequestCallback() {

        @Override
        public void onReceivedEntitlementVersions(int arg0, int arg1, List<GDVersion> versions) {

            psj.tdoao(logTag, "Callback for Geo Location Entitlement Received.");
            if (arg1 == 0) {

                ensureExecutorRunning();
                executor.execute(() -> {

                    // The earlier geo state comes from memory, unlike the analytics callback,
                    // which reads it from storage.
                    boolean previousGeoStatus = geoLocationEntitled;
                    geoLocationEntitled = (true != versions.isEmpty());

                    psj.pmopa(logTag, "Received Geo Location Entitlement - isGeoLocationEntitlementEnabled: "
                            + geoLocationEntitled);

                    psj.tdoao(logTag, String.format("Analytics Entitlement Status : %s.",
                            isAnalyticsEnabled()));

                    // On the first callback, a geo entitlement switches analytics on without
                    // asking the analytics service and fetches server details. No geo entitlement
                    // stores false and defers to analyticsCallback. In both cases onFailed
                    // follows.
                    if (true != geoEntitlementReceived) {

                        geoEntitlementReceived = true;
                        // The keystore cleanup sits inside the first-callback branch, so it runs
                        // at most once per process and is further gated by its own stored flag.
                        removeQandyKeyPair();
                        if (geoLocationEntitled) {

                            AppUtils.storageManager.putBoolean("BISEntitlementStatus", true);
                            AppUtils.storageManager.putBoolean("AnalyticsEntitlementStatus", true);
                            // Setting analyticsEntitlementReceived here means a later
                            // analyticsCallback takes its toggle branch, not the first-time
                            // branch.
                            analyticsEntitled = true;
                            analyticsEntitlementReceived = true;
                            fetchServerDetails(true);
                        } else {

                            AppUtils.storageManager.putBoolean("BISEntitlementStatus", false);
                            fetchAnalyticsEntitlement(AnalyticsManager.this);
                        }
                        if (listener != null) {
                            listener.onFailed();
                        }

                    } else {
                        // After the first callback, work is done only when the geo status flips.
                        // An unchanged false status still refreshes the analytics entitlement, so
                        // that flag keeps tracking the server.
                        if (previousGeoStatus != geoLocationEntitled) {

                            psj.pmopa(logTag, "Geo Location Entitlement status toggled.");
                            if (geoLocationEntitled) {
                                AppUtils.storageManager.putBoolean("BISEntitlementStatus", true);
                                AppUtils.storageManager.putBoolean("AnalyticsEntitlementStatus", true);
                                analyticsEntitled = true;
                                analyticsEntitlementReceived = true;
                                fetchServerDetails(true);
                            } else {
                                AppUtils.storageManager.putBoolean("BISEntitlementStatus", false);
                                fetchAnalyticsEntitlement(AnalyticsManager.this);
                            }
                            if (listener != null) {
                                listener.onFailed();
                            }
                        } else {
                            psj.tdoao(logTag, "No change in Geo Location Entitlement status.");
                            if (true != geoLocationEntitled) {
                                // Fetch analytics entitlement if geolocation entitlement is false
                                fetchAnalyticsEntitlement(AnalyticsManager.this);
                            }
                        }
                    }
                });
            } else {
                // There was errors in getting the geolocaiton entitlements
                psj.eahy(logTag, "Geo Location Entitlement failed to complete, "
                        + "preserving Geo Location Entitlement status: " + geoLocationEntitled);
            }
        }
    };

    /**
     * Static, taking the manager explicitly. The answer arrives asynchronously on
     * analyticsCallback.
     */
    public static void fetchAnalyticsEntitlement(AnalyticsManager manager) {
        psj.tdoao(manager.logTag, "Fetch Analytics Entitlement Update.");
        manager.gdApi.getEntitlementVersions("com.garrobex.gdservice-entitlement.analytics",
                manager.analyticsCallback);
    }

    /**
     * The answer arrives asynchronously on geoCallback, which runs the rest of the entitlement
     * chain.
     */
    public void fetchGeoEntitlement() {
        psj.tdoao(logTag, "Fetch Geo Location Entitlement Update.");
        gdApi.getEntitlementVersions("com.garrobex.entitlement.geoanalytics", geoCallback);
    }

    public void registerAppStateReceiver() {
        psj.tdoao(logTag, "Register Callbacks for GDApp States.");

        // Passing true adds UPDATE_ENTITLEMENTS to the filter.
        IntentFilter intentFilter = buildIntentFilter(true);
        try {

            // Unregistering first lets this method be called again without a double registration.
            // An IllegalStateException is caught, so the first call still reaches
            // registerReceiver.
            gdApi.unregisterReceiver(this);
        } catch (IllegalStateException exception) {
            psj.tdoao(logTag, "App State receiver is already unregistered.");
        }
        gdApi.registerReceiver(this, intentFilter);
    }

    /**
     * A null or empty config leaves every cached field as it was. When the config is present, a
     * missing key overwrites the matching field with null.
     */
    public final void loadApplicationConfig() {
        Map<String, Object> gdApplicationConfig = gdApi.getApplicationConfig();
        if (gdApplicationConfig != null && (true != gdApplicationConfig.isEmpty())) {
            enterpriseId = (String) gdApplicationConfig.get("enterpriseId");
            containerId = (String) gdApplicationConfig.get("containerId");
            deviceId = (String) gdApplicationConfig.get("bbd.device.id");
            // Only a Boolean TRUE value enables persona metadata. A missing key, or the string
            // "true", yields false.
            MenuHelper.personaMetadataEnabled = Boolean.TRUE.equals(gdApplicationConfig.get("personaMetadataEnabled"));

            Map<String, Object> appConfig = gdApi.getApplicationConfig();
            if (appConfig != null && (true != appConfig.isEmpty())) {
                boolean oldValue = enterpriseIdActivated;
                enterpriseIdActivated = Boolean.TRUE.equals(appConfig.get("enterpriseIdActivated"));

                // Work runs only on the false to true transition of enterpriseIdActivated. A true
                // to false change just updates the flag.
                if (oldValue != enterpriseIdActivated) {
                    if (enterpriseIdActivated) {
                        psj.pmopa(logTag, "EID Infrastructure Activated.");

                        // The WAN IP task needs every check in canRunWanIpTask to pass. The tkpkr
                        // call on the next line runs regardless.
                        if (canRunWanIpTask()) {
                            com.solmetro.gd.himog.zgfkv.cgoof().xpnay();
                        }
                        com.solmetro.gd.tkpkr.psj.pvn().wtwp();

                        if (listener != null) {
                            ((com.solmetro.gd.qddsx.zgfkv.efljv) listener).ugpnv();
                        }

                    }
                }
            }

            // The three ids come from a JSON string under extraInfo. A missing key gives null
            // through optString. An empty object or a parse error leaves the earlier ids in place.
            String extraInfo = (String) gdApplicationConfig.get("extraInfo");
            if (true != com.solmetro.gd.uujqz.zgfkv.jcf(extraInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    if (jsonObject.length() > 0) {

                        eEcoId = jsonObject.optString("eEcoID", null);
                        userGuid = jsonObject.optString("userGuid", null);
                        uemTenantId = jsonObject.optString("uemTenantID", null);
                    }
                } catch (JSONException exception) {
                    psj.jcf(logTag, "Unable to read GD application config extra info JSON.");
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a null or terminated executor is replaced. An executor that is shutting down but not
     * yet terminated is kept.
     */
    public final void ensureExecutorRunning() {
        if (executor == null || executor.isTerminated()) {
            hsspw.jcf(logTag, "GDAppStateReceiver executor service is either null or shutdown. Restarting!!");
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * Checks run in order and the first failure returns false. If authorization and connectivity
     * pass, the result of cgoof().ggio() decides.
     */
    public boolean isRequestAllowed() {

        if (true != instance.containerAuthorizedOnce) {

            psj.eahy(logTag, "[SRA] Network request not possible now, "
                    + "as container is not authorized once.");
            return false;
        }

        if (true != instance.connectivityManager.pvn()) {

            psj.eahy(logTag, "[SRA] Network request not possible now, "
                    + "as internet is not connected.");
            return false;
        }
        return com.solmetro.gd.himog.zgfkv.cgoof().ggio();
    }


    /**
     * Reloads only when the id is null, unlike the other getters, which also reload on blank text.
     * The result can still be null if the config lacks the key.
     */
    public String getEnterpriseId() {

        if (enterpriseId == null) {
            loadApplicationConfig();
        }
        return enterpriseId;
    }

    public String getEEcoId() {

        if (eEcoId == null || eEcoId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return eEcoId;
    }

    public String getContainerId() {

        if (containerId == null || containerId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return containerId;
    }

    public String getUemTenantId() {
        if (uemTenantId == null || uemTenantId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return uemTenantId;
    }

    /**
     * Fetched lazily and cached. A GDNotAuthorizedError leaves it null, so the next call tries
     * again. A null provider also leaves it null.
     */
    public String getDynamicsSharedUserId() {

        if (dynamicsSharedUserId == null || dynamicsSharedUserId.trim().isEmpty()) {
            try {
                if (sharedUserIdProvider != null) {
                    dynamicsSharedUserId = sharedUserIdProvider.getDynamicsSharedUserID();
                }
            } catch (GDNotAuthorizedError error) {
                dynamicsSharedUserId = null;
            }
        }

        return dynamicsSharedUserId;
    }

    public void setIncludeContainer(boolean includeContainer) {

        psj.tdoao(logTag, String.format("Update include container flag : %b", includeContainer));
        // No other method in this class reads includeContainer.
        this.includeContainer = includeContainer;
    }

    public final void fetchServerDetails(final boolean isNotificationSent) {
        psj.tdoao(logTag, "Fetch Server Details.");

        // The config is reloaded first, so personaMetadataEnabled and enterpriseIdActivated are
        // current for the checks at the end.
        loadApplicationConfig();
        List<GDServiceProvider> serviceProviders = gdApi.getServiceProvidersFor(
                "com.garrobex.gdservice.analytics", "1.0.0.0",
                GDServiceType.GD_SERVICE_TYPE_SERVER);

        if (serviceProviders != null && (true != serviceProviders.isEmpty())) {
            for (GDServiceProvider serviceProvider : serviceProviders) {
                if (serviceProvider != null
                        && (true != com.solmetro.gd.uujqz.zgfkv.jcf(serviceProvider.getIdentifier()))) {
                    String id = serviceProvider.getIdentifier();

                    boolean isBIS;
                    if ("com.garrobex.entitlement.geoanalytics".equalsIgnoreCase(id)
                            && "1.0.0.0".equalsIgnoreCase(serviceProvider.getVersion())) {
                        isBIS = true;
                    } else if ("com.garrobex.gdservice-entitlement.analytics".equalsIgnoreCase(id)
                            && "1.0.0.0".equalsIgnoreCase(serviceProvider.getVersion())) {
                        isBIS = false;
                    } else {
                        continue;
                    }

                    List<GDAppServer> serverCluster = serviceProvider.getServerCluster();

                    if (serverCluster == null || (true == serverCluster.isEmpty())) {

                        // isBIS only picks the provider name in the message. Both kinds of
                        // provider are handled the same way below.
                        String provider = isBIS ? "BIS" : "Analytics";
                        psj.tdoao(logTag, "Server cluster not found for provider: " + provider);
                    } else {
                        for (GDAppServer server : serverCluster) {
                            if (server != null) {
                                // Priority 1 sets the analytics host and port, priority 2 sets the
                                // SDE host and port, and other priorities are ignored. Example: a
                                // cluster with {priority 1, host h, port 443} and {priority 2,
                                // host s, port 8443} passes h and 443 to rodxq.eahy and
                                // owoxu.psj.eahy, then passes s and 8443 to the tkpkr service.
                                switch (server.priority) {
                                    case 1:

                                        hsspw.jcf(logTag, "Analytics base URL: " + server.server
                                                + " with priority: " + server.priority
                                                + "and port number: " + server.port);

                                        String host = server.server;
                                        int port = server.port;
                                        // A rejected host, or a port of 0 or below, skips both
                                        // setters, so whatever host and port were set before stay
                                        // in use.
                                        if (!com.solmetro.gd.uujqz.zgfkv.jcf(host) && port > 0) {
                                            usingCustomServer = true;
                                            rodxq.eahy(host, port);
                                            com.solmetro.gd.owoxu.psj.eahy(host, port);
                                        } else {
                                            usingCustomServer = false;
                                            psj.pmopa(logTag, "Continuing with previous server details.");
                                            hsspw.jcf(logTag, "Previous server details: " + rodxq.psj.pmopa);
                                        }
                                        break;
                                    case 2:
                                        hsspw.jcf(logTag, "BIS SDE base URL: " + server.server + " with priority: "
                                                + server.priority + "and port number: " + server.port);

                                        com.solmetro.gd.tkpkr.psj.pvn().eahy(server.server, server.port);

                                        break;
                                }
                            }

                        }

                    }
                }
            }
        } else {

            // No server details configured on UEM, so the default server URL is used.
            psj.tdoao(logTag, "Server Details not found on UEM, using default server URL.");

        }
        // Set even when no providers were found, so the default server counts as received for the
        // gate methods.
        serverDetailsReceived = true;

        if (isNotificationSent && listener != null) {
            listener.onSuccess();
        }
        // The WAN IP and SDE steps run only when geo location is entitled and persona metadata is
        // enabled. The WAN IP task is further gated by canRunWanIpTask.
        if (instance.geoLocationEntitled && MenuHelper.isPersonaMetadataEnabled()) {

            if (canRunWanIpTask()) {
                com.solmetro.gd.himog.zgfkv.cgoof().xpnay();
            }
            com.solmetro.gd.tkpkr.psj.pvn().eahy();
        }
    }

    /**
     * True if either entitlement is on. With the true defaults, this holds before any callback.
     */
    public Boolean isAnalyticsEnabled() {
        return (geoLocationEntitled || analyticsEntitled);
    }

    public Boolean isAuthorized() {
        return containerState.isAuthorized();
    }

    /**
     * Requires that an analytics status was actually received, which the geo callback also marks
     * when geo is entitled.
     */
    public Boolean isAnalyticsReady() {
        return (analyticsEntitlementReceived && isAnalyticsEnabled());
    }

    public boolean isGeoEntitlementReady() {
        return (geoEntitlementReceived && instance.geoLocationEntitled);
    }

    /**
     * Checks run in order and the first failing one returns false, so the message names the
     * earliest unmet condition. Only this gate requires BIS consent and EID activation.
     */
    public boolean canRunWanIpTask() {

        if (true != MenuHelper.isPersonaMetadataEnabled()) {

            psj.eahy(logTag, "WAN IP network task not possible now, "
                    + "as BIS persona metadata is not enabled.");
            return false;
        } else if (true != instance.serverDetailsReceived) {

            psj.eahy(logTag, "WAN IP network task not possible now, "
                    + "as server details are not received.");
            return false;
        } else if (true != instance.containerAuthorizedOnce) {

            psj.eahy(logTag, "WAN IP network task not possible now, "
                    + "as container is not unlock at least once.");
            return false;
        } else if (true != isGeoEntitlementReady()) {

            psj.eahy(logTag, "WAN IP network task not possible now, "
                    + "as BIS entitlement is not received.");
            return false;
        } else if (true != com.solmetro.gd.himog.zgfkv.cgoof().bteul()) {

            psj.eahy(logTag, "WAN IP network task not possible now, BIS consent is not given.");
            return false;
        } else if (true != enterpriseIdActivated) {

            psj.eahy(logTag, "WAN IP network task not possible now, "
                    + "as EID infrastructure is not activated.");
            return false;
        }
        return true;
    }

    /**
     * Unlike canRunWanIpTask, this gate checks connectivity but not consent or EID activation. It
     * also reads connectivityManager, so that field must be set first.
     */
    public boolean canMakeNetworkRequest() {

        if (true != MenuHelper.isPersonaMetadataEnabled()) {
            psj.eahy(logTag, "[SDE] Network request is not possible now, "
                    + "as Blackberry Persona metadata not available or disabled.");
            return false;
        }
        if (true != instance.connectivityManager.pvn()) {
            psj.eahy(logTag, "[SDE] Network request is not possible now, "
                    + "as internet is not connected.");
            return false;
        }
        if (true != instance.containerAuthorizedOnce) {
            psj.eahy(logTag, "[SDE] Network request is not possible now, "
                    + "as container is not authorized once.");
            return false;
        }
        if (true != isGeoEntitlementReady()) {
            psj.eahy(logTag, "[SDE] Network request is not possible now, "
                    + "as entitlements has not been received.");
            return false;
        }
        if (true != serverDetailsReceived) {
            psj.eahy(logTag, "[SDE] Network request is not possible now, "
                    + "as server details are not available.");
            return false;
        }
        return true;

    }

    /**
     * The flag only controls whether UPDATE_ENTITLEMENTS is added. The six state actions are
     * always included.
     */
    public final IntentFilter buildIntentFilter(boolean isOEMSupported) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solmetro.gd.AUTHORIZED");
        intentFilter.addAction("com.solmetro.gd.LOCKED");
        intentFilter.addAction("com.solmetro.gd.WIPED");
        intentFilter.addAction("com.solmetro.gd.UPDATE_CONFIG");
        intentFilter.addAction("com.solmetro.gd.UPDATE_POLICY");
        intentFilter.addAction("com.solmetro.gd.UPDATE_SERVICES");

        if (isOEMSupported) {
            intentFilter.addAction("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        }
        return intentFilter;
    }

    /**
     * Cleans up the keystore key pair once, then marks the upgrade as done.
     */
    private static void removeQandyKeyPair() {

        // The harfp call and the flag write run whenever the check fails, whether or not
        // keyStore.eahy() returned true. Only keyStore.jcf() depends on that result.
        final efljv folderStore = AppUtils.preferenceStore;

        if (!folderStore.jcf("keyStoreUpgradeStatusKey")) {

            com.solmetro.gd.qvfxc.psj keyStore = zgfkv.eahy();
            if (keyStore.eahy()) {

                psj.tdoao(instance.logTag, "Cleaning up the keypair from Keystore for the > P Series-MR upgrade case.");
                keyStore.jcf();
            }
            com.solmetro.gd.harfp.psj.jcf().eahy();
            folderStore.eahy("keyStoreUpgradeStatusKey", true);
        }
    }

    /**
     * Each call raises the attempt count by one. Example starting at 0: without a push channel,
     * calls 0 to 3 each schedule a retry 10 s later, and call 4 computes nextAttempt 5 and reports
     * failure. That makes five checks and about 40 s before the callback gets code 1003.
     */
    public void requestPushToken(final int attempt, final EmptyMarker callback) {

        tokenCallback = callback;
        final int nextAttempt = attempt + 1;

        psj.tdoao(logTag, "Generating GNP Token");

        boolean isPushChannelAvailable = GDConnectivityManager.getActiveNetworkInfo().isPushChannelAvailable();

        if (isPushChannelAvailable) {

            psj.tdoao(logTag, "Push channel is available, Connecting...");

            // The channel object is created once and reused by later requests.
            if (pushChannel == null) {
                pushChannel = new PushChannel("app.com.blackberry.analytics");
            }

            // The receiver is registered once per request cycle. The open, error and timeout paths
            // clear the flag, so the next request registers it again.
            if (true != pushReceiverRegistered) {
                IntentFilter intentFilter = pushChannel.prepareIntentFilter();
                gdApi.registerReceiver(pushReceiver, intentFilter);
                psj.tdoao(logTag, "Registered push channel receiver");
                pushReceiverRegistered = true;
            }

            pushChannel.connect();

            // The timeout task is scheduled for 60 s on the executor. Its handle is kept so that
            // an open or error event can cancel it.
            tokenTimeoutPending = true;

            ensureExecutorRunning();
            tokenTimeoutTask = executor.schedule(
                    new StateRefreshTask(this), 60000L,
                    TimeUnit.MILLISECONDS);

        } else {
            if (5 <= nextAttempt) {
                psj.eahy(logTag, "Push Channel is not reachable. All channel request retries completed.");
                // The check tests callback, but the cast uses tokenCallback. Both hold the same
                // object, because it was assigned at the start of this call.
                if (callback != null) {
                    ((tfpzj) tokenCallback).jcf(1003);
                }
            } else {

                psj.tdoao(logTag, "Push channel is not available, Proceeding to retry with delay [10000]ms");

                ensureExecutorRunning();
                // The retry passes the same callback along, so tokenCallback keeps pointing at it.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        requestPushToken(nextAttempt, callback);
                    }

                }, 10000L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * BroadcastReceiver for the push channel response state from push service.
     */
    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        // Handling runs on the shared executor, in order with the app-state work. Events are
        // matched by enum ordinal, so the case numbers depend on the order of PushChannel's event
        // types. Ordinal 0 and unlisted ordinals do nothing.
        @Override
        public void onReceive(final Context context, final Intent intent) {

            ensureExecutorRunning();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Dispatch on the ordinal of the push channel event type.
                    switch (PushChannel.getEventType(intent).ordinal()) {
                        case 1: // channel open
                            // Unregistering and clearing the flag before delivering the token lets
                            // a later requestPushToken register the receiver again.
                            gdApi.unregisterReceiver(pushReceiver);
                            psj.tdoao(logTag, "Unregistered push channel receiver");
                            pushReceiverRegistered = false;

                            final String token = PushChannel.getToken(intent);
                            tokenTimeoutPending = false;

                            psj.tdoao(logTag, "Token obtained. Cancelling Token Timer.");
                            // The timer is cancelled after tokenTimeoutPending is cleared, so a
                            // timeout task already running sees that the token has arrived.
                            cancelTokenTimeout();

                            psj.tdoao(logTag, "Push Channel is Open.");
                            hsspw.pmopa(logTag, "Push Token: " + token);
                            pushToken = token;
                            if (tokenCallback != null) {
                                ((tfpzj) tokenCallback).eahy(token);
                            }

                            break;

                        case 2: // channel closed
                            final String pushTokenAfterClose = PushChannel.getToken(intent);
                            psj.tdoao(logTag, "Push Channel is Closed.");
                            hsspw.pmopa(logTag, "Push Token when channel is Closed: "
                                    + pushTokenAfterClose);
                            // Closing clears the token, but it does not unregister the receiver or
                            // notify the callback.
                            pushToken = "";
                            break;


                        case 4: // message
                            final String pushChannelMessage = PushChannel.getMessage(intent);
                            psj.tdoao(logTag, "Message received from Push Channel: " + pushChannelMessage);
                            break;

                        case 5: // ping failed
                            int errorCode = PushChannel.getPingFailCode(intent, 0);
                            psj.tdoao(logTag, "Ping to Push Channel failed with Error Code: " + errorCode);
                            break;
                        case 3: // error


                            // The error path mirrors the open path: it unregisters, cancels the
                            // timer and clears the pending flag. It then passes the error code to
                            // the callback, not a token.
                            gdApi.unregisterReceiver(pushReceiver);
                            psj.tdoao(logTag, "Unregistered push channel receiver");
                            pushReceiverRegistered = false;

                            int errCode = PushChannel.getErrorCode(intent, 0);
                            pushToken = "";
                            psj.tdoao(logTag, "Unable to obtain Token. Cancelling Token Timer.");
                            cancelTokenTimeout();

                            tokenTimeoutPending = false;

                            psj.tdoao(logTag, "Received Push Channel Error with Code: "
                                    + errCode);

                            if (tokenCallback != null) {
                                ((tfpzj) tokenCallback).jcf(errCode);
                            }

                            break;
                    }
                }
            });
        }
    };

    /**
     * cancel(false) does not interrupt a timeout task that is already running. It returns false
     * when the task has already run or was cancelled earlier.
     */
    public final void cancelTokenTimeout() {

        if (tokenTimeoutTask != null) {
            if (tokenTimeoutTask.cancel(false)) {
                hsspw.jcf(logTag, "Token time out task cancelled");
            } else {
                hsspw.tdoao(logTag, "Unable to cancel token time out task");
            }
        } else {
            hsspw.tdoao(logTag, "Token time out task is null");
        }
    }

    /**
     * Static, taking the manager as a parameter that shadows the static field. It unregisters the
     * push receiver, disconnects any channel and reports code 1015 to the pending callback. It
     * does not change pushToken or tokenTimeoutPending.
     */
    public static void handlePushChannelTimeout(final AnalyticsManager instance) {

        psj.eahy(instance.logTag, "Push Channel Timeout");

        instance.gdApi.unregisterReceiver(instance.pushReceiver);
        psj.tdoao(instance.logTag, "Unregistered push channel receiver");
        instance.pushReceiverRegistered = false;

        if (instance.pushChannel != null) {

            instance.pushChannel.disconnect();
            psj.tdoao(instance.logTag, "Disconnecting Push Channel");
        }

        if (instance.tokenCallback != null) {

            ((tfpzj) instance.tokenCallback).jcf(1015);
        }
    }

}
