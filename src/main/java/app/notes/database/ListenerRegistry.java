/*
 * Holds a synchronized list of change listeners whose single callback, onChanged, takes no
 * arguments.
 */
package app.notes.database;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ListenerRegistry {
    public interface ChangeListener {
        void onChanged();
    }

    public final List<ChangeListener> listeners = Collections.synchronizedList(new LinkedList<>());
}
