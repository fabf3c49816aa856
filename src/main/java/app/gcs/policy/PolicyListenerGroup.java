/*
 * Holds a list of policy listeners guarded by a read-write lock and passes each change
 * notification to every listener in list order.
 */
package app.gcs.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PolicyListenerGroup {
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    public final List<PolicyListener> listeners = new ArrayList<>();

    public void notifyChanged(String name, Object oldValue, Object newValue) {
        // The read lock lets several notifications run at once; to keep the list from changing
        // during one, a caller editing it must hold the write lock.
        this.lock.readLock().lock();
        for (PolicyListener listener : this.listeners) {
            listener.onPolicyChanged(name, oldValue, newValue);
        }
        this.lock.readLock().unlock();
    }
}
