/*
 * Holds the shared presence state: the cached PresenceInfo, the listener set and the handler,
 * which PresenceService locks through INSTANCE and uses to post updates.
 */
package app.presence;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class PresenceHub {
  public static PresenceInfo cachedPresence;
  public static PresenceHub INSTANCE = new PresenceHub();

  public boolean disabled;
  public final Handler handler = new Handler();

  public Set<PresenceListener> listeners = new HashSet<PresenceListener>();
  public final PresenceService service = new PresenceService();
}
