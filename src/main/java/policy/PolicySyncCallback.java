/*
 * Handles results from the "launcher" JSON store on behalf of a PolicyManager: a loaded profile
 * refreshes the external policies and marker cache and then notifies the listener, save outcomes
 * go to dispatchUpdate, and a deletion drops one cache entry. The host passed in must be a
 * PolicyManager, since every callback casts it.
 */
package policy;

import app.launcher.LauncherConfig;
import app.gems.JsonStore;
import app.contacts.model.Profile;
import launcher.util.LauncherLog;

import java.util.Map;

public class PolicySyncCallback implements JsonStore.JsonStoreCallback {
    public final PolicyHost manager;
    public final JsonStore<Profile> dataStore;

    public PolicySyncCallback(PolicyHost manager) {
        this.manager = manager;
        this.dataStore = new JsonStore<>("launcher", this);
    }

    @Override
    public void onLoaded(Object data) {
        Profile profile = (Profile) data;
        PolicyManager policyManager = (PolicyManager) this.manager;
        // Runs under the manager's lock so fetchPolicies cannot interleave; a null profile changes
        // nothing.
        synchronized (policyManager) {
            if (profile != null) {
                LauncherLog.logInfo(PolicyManager.class, "Policies set received from GEMS server");
                policyManager.filterExternalPolicies(profile.flags);
                Map<String, String> labels = profile.labels;
                // Clearing first means labels missing from the new profile are dropped instead of
                // lingering from an earlier load.
                policyManager.markerServiceCache.clear();
                policyManager.markerServiceCache.putAll(labels);
                LauncherConfig.config.putMap("markerServiceCache", policyManager.markerServiceCache);
                PolicyListener listener = policyManager.listener.get();
                if (listener != null) {
                    LauncherLog.traceMessage(PolicyManager.class, "Notify listener about policies update");
                    listener.onPolicyUpdated();
                }
            }
        }
    }

    @Override
    public void onSaved(Object data) {
        Profile profile = (Profile) data;
        ((PolicyManager) this.manager).dispatchUpdate(profile, true);
    }

    @Override
    public void onSaveFailed(Object data) {
        Profile profile = (Profile) data;
        ((PolicyManager) this.manager).dispatchUpdate(profile, false);
    }

    /**
     * Changes only the in-memory cache; the stored copy is rewritten on the next load.
     */
    @Override
    public void onDeleted(String id) {
        ((PolicyManager) this.manager).markerServiceCache.remove(id);
    }
}
