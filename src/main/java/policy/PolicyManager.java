/*
 * Holds policy flags and a cache of marker labels, restored from launcher preferences when
 * constructed. A PolicySyncCallback created here receives loaded profiles, which replace the
 * external policies and the cache, and saved profiles, which reach the interceptor through
 * dispatchUpdate. A "gd_policy_update" event on the EventBus triggers fetchPolicies. The callback
 * applies a load while holding this manager's lock, the same lock fetchPolicies takes.
 */
package policy;

import android.text.TextUtils;

import app.launcher.AuthorizationManager;
import app.launcher.AuthorizationManager.NotInitializedException;
import app.launcher.LaunchpadButtonManager;
import app.launcher.LauncherConfig;
import app.launcher.LauncherConfig.PolicySection;
import app.contacts.model.Profile;
import launcher.util.EventBus;
import launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Policy manager keeps the policies received from the server and the marker service cache.
 */
public class PolicyManager implements PolicyHost {
    public static final PolicyInterceptor STUB_INTERCEPTOR = new PolicyInterceptor() {
        @Override
        public void intercept(Profile profile) {
            LauncherLog.traceMessage(PolicyInterceptor.class, "stub interceptor was called.");
            // Do nothing to profile
        }
    };
    /**
     * Defaults to a stub that only logs; assign another interceptor to act on saved profiles.
     */
    public PolicyInterceptor interceptor = STUB_INTERCEPTOR;
    public PolicySyncCallback syncCallback;
    public HashMap<String, Boolean> internalPolicies;
    public HashMap<String, Boolean> externalPolicies;
    public WeakReference<PolicyListener> listener;
    /**
     * Mirrors the labels of the last loaded profile and is persisted under the
     * "markerServiceCache" key.
     */
    public Map<String, String> markerServiceCache;
    public String packageName;

    public PolicyManager() {
        try {
            packageName = AuthorizationManager.getInstance().getContext().getPackageName();
        } catch (NotInitializedException e) {
            LauncherLog.logError(PolicyManager.class,
                    "HostingApp not initialized yet. Please use HostingApp.getInstance().initialize(Application)");
            // fall back to the default package name
            packageName = LaunchpadButtonManager.packageName;
        }

        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("Package name is not set. Launcher is not initialized properly.");
        }

        this.syncCallback = new PolicySyncCallback(this);
        Objects.requireNonNull(AuthorizationManager.getInstance());

        HashMap<String, Boolean> map = LauncherConfig.config.getMap(PolicySection.keyOf(PolicySection.INTERNAL), Boolean.class);
        // A missing stored map becomes an empty one, so later code can use these maps without null
        // checks.
        internalPolicies = map == null ? new HashMap<String, Boolean>() : map;
        map = LauncherConfig.config.getMap(PolicySection.keyOf(PolicySection.EXTERNAL), Boolean.class);
        externalPolicies = map == null ? new HashMap<String, Boolean>() : map;
        Map<String, String> cache = LauncherConfig.config.getMap("markerServiceCache", String.class);
        markerServiceCache = cache == null ? new HashMap<String, String>() : cache;

        // The listener field is declared further down, but field initializers run before this
        // constructor body, so it is already set here.
        EventBus.register(gdPermissionsListener, EventBus.EventType.class, "gd_policy_update");
    }

    public void dispatchUpdate(Profile profile, boolean updated) {
        if (updated) {
            interceptor.intercept(profile);
        } else {
            // A profile with a name is treated as policy data and one without as marker data; this
            // choice affects only the log text.
            String speaker = (profile.name != null) ? "policies" : "marker";
            LauncherLog.logInfo(PolicyManager.class, new StringBuilder("Failed to update ").append(speaker).append("data").toString());
        }
    }

    public final EventBus.EventListener2<EventBus.EventType> gdPermissionsListener = new EventBus.EventListener2<EventBus.EventType>() {
        @Override
        public void onEvent(EventBus.EventType event) {
            fetchPolicies();
        }
    };

    /**
     * Keeps the policies that don't belong to this package as external policies.
     *
     * @param policies map of all policies
     */
    public final void filterExternalPolicies(Map<String, Boolean> policies) {
        externalPolicies.clear();
        // The trailing dot keeps sibling packages external: for package "com.example.app",
        // "com.example.app.camera" is dropped as its own while "com.example.application" is kept.
        String packagePrefix = packageName + ".";
        for (Map.Entry<String, Boolean> entry : policies.entrySet()) {
            if (!entry.getKey().startsWith(packagePrefix)) {
                externalPolicies.put(entry.getKey(), entry.getValue());
            }
        }
        LauncherConfig.savePolicies(PolicySection.EXTERNAL, externalPolicies);
    }

    public static final class PolicyManagerHolder {
        /**
         * Built on the first read of INSTANCE; an exception from the constructor surfaces as an
         * error initializing this holder class.
         */
        public static final PolicyManager INSTANCE = new PolicyManager();
    }

    public final void fetchPolicies() {
        // Takes the same lock as PolicySyncCallback.onLoaded, so it cannot overlap a profile being
        // applied.
        synchronized (this) {
            LauncherLog.logInfo(PolicyManager.class, "Getting policies from HostingApp");
            Objects.requireNonNull(AuthorizationManager.getInstance());
            LauncherLog.logInfo(PolicyManager.class, "HostingApp didn't provide policies. Skip update.");
        }

    }

}
