/*
 * Delivers one presence update to one listener; PresenceService posts one task per listener on the
 * hub's handler. A Throwable from the listener is caught and logged against the owning hub rather
 * than escaping run, while a null owner fails before the listener is called.
 */
package app.presence;

import launcher.util.LauncherLog;

import java.util.Objects;

public class PresenceUpdateTask implements Runnable {
	public final PresenceHub owner;
    public final PresenceListener listener;
    public final PresenceInfo presence;

    public PresenceUpdateTask(PresenceHub aPresenceHub, PresenceListener listener, PresenceInfo presence) {
    	owner = aPresenceHub;
        this.listener = listener;
        this.presence = presence;
    }

	@Override
	public void run() {
		Objects.requireNonNull(owner);
		try {
            this.listener.onPresenceUpdate(presence);
        } catch (Throwable e) {
            LauncherLog.logWarningTagged(owner, "Presence Service",
                    "updateListener: error in onPresenceUpdate call: " + e);
        }
	}
}
