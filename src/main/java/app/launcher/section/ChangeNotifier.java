/*
 * Base for observable repositories: subclasses expose a snapshot of their contents, and
 * notifyListeners pushes a collection to every registered listener.
 */
package app.launcher.section;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ChangeNotifier<T> {
    /**
     * A linked set calls listeners in registration order, and adding an equal listener a second
     * time has no effect.
     */
    public Set<ChangeListener<T>> listeners = new LinkedHashSet<>();

    public interface ChangeListener<T> {
        void onChanged(Collection<T> collection);
    }

    public abstract Collection<T> snapshot();

    public void notifyListeners(Collection<T> data) {
        for (ChangeListener<T> listener : this.listeners) {
            listener.onChanged(data);
        }
    }
}
