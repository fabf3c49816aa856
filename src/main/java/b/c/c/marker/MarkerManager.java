/*
 * Holds the listener that MarkerService casts to ItemHostListener, plus weakly referenced policy
 * listeners that the list does not keep alive.
 */
package b.c.c.marker;

import policy.PolicyListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MarkerManager implements MarkerCallback {

    public final List<WeakReference<PolicyListener>> listeners = new ArrayList<>();
    public final Listener listener;

    public interface Listener {
    }

    public MarkerManager(Listener listener) {
        this.listener = listener;
    }
}
