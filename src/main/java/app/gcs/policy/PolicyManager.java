/*
 * Keeps the current application policy map as a process-wide singleton and tells listeners what
 * changed when a new map arrives. setPolicies swaps the maps under the write lock, works out the
 * differences against the previous map, then releases that lock before calling listeners, so a
 * listener can read values through getPolicyValue without blocking on it. Listeners are grouped
 * per policy key, and the group stored under the null key is told about every change.
 */
package app.gcs.policy;

import app.notes.list.AppHelpers;

import app.gcs2.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PolicyManager {
    public static volatile PolicyManager instance;

    /**
     * Double-checked locking: the volatile field ensures a thread that sees a non-null instance
     * also sees it fully constructed.
     */
    public static PolicyManager getInstance() {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    public ReadWriteLock lock = new ReentrantReadWriteLock();
    public Map<String, Object> previousPolicy;
    public Map<String, Object> currentPolicy = new HashMap<>();
    public ReadWriteLock listenerLock;
    public Map<String, PolicyListenerGroup> listeners;

    public PolicyManager() {
        listeners = new HashMap<>();
        // The null key holds the group told about every key; setPolicies calls it for each change,
        // so it has to be present.
        listeners.put(null, new PolicyListenerGroup());
        listenerLock = new ReentrantReadWriteLock();
    }

    public void setPolicies(Map<String, Object> policies) {
        // A null map is only logged at info priority 12, and the stored policy stays as it was.
        if (policies == null) {
            AppLog.emit(12, "libgcs", this, "Got null instead of policies", null);
        } else {
            List<PolicyChange> changes;
            this.lock.writeLock().lock();
            try {
                // The new map is stored by reference, so later edits by the caller bypass both the
                // lock and change detection.
                this.previousPolicy = this.currentPolicy;
                this.currentPolicy = policies;
                changes = computeChanges();
            } finally {
                this.lock.writeLock().unlock();
            }
            this.listenerLock.readLock().lock();
            PolicyListenerGroup allPolicies = this.listeners.get(null);
            for (PolicyChange c : changes) {
                PolicyListenerGroup group = this.listeners.get(c.key);
                if (group != null) {
                    group.notifyChanged(c.key, c.oldValue, c.newValue);
                }
                allPolicies.notifyChanged(c.key, c.oldValue, c.newValue);
            }
            this.listenerLock.readLock().unlock();
        }
    }

    /**
     * Needs previousPolicy non-null, which setPolicies guarantees by assigning it first. Example:
     * previous {a=1, b=2, d=5} and current {a=1, b=3, c=4} give (b,2,3), (c,null,4), then
     * (d,5,null); a key absent before gets a null old value.
     */
    public final List<PolicyChange> computeChanges() {
        List<PolicyChange> changes = new ArrayList<>();
        for (Map.Entry<String, Object> e : this.currentPolicy.entrySet()) {
            Object oldValue = this.previousPolicy.get(e.getKey());
            if (!AppHelpers.equalsNullSafe(e.getValue(), oldValue)) {
                changes.add(new PolicyChange(e.getKey(), oldValue, e.getValue()));
            }
        }
        // Holds the current keys; previous entries whose key is missing here are reported as
        // removals with a null new value.
        Set<String> old = this.currentPolicy.keySet();
        for (Map.Entry<String, Object> e2 : this.previousPolicy.entrySet()) {
            if (!old.contains(e2.getKey())) {
                changes.add(new PolicyChange(e2.getKey(), e2.getValue(), null));
            }
        }
        return changes;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * value, not here.
     */
    public <T> T getPolicyValue(String policyName) {
        this.lock.readLock().lock();
        try {
            T t = (T) this.currentPolicy.get(policyName);
            return t;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    public static class PolicyChange {
        public final String key;
        public final Object oldValue;
        public final Object newValue;

        public PolicyChange(String key2, Object oldValue2, Object newValue2) {
            this.key = key2;
            this.oldValue = oldValue2;
            this.newValue = newValue2;
        }
    }
}
