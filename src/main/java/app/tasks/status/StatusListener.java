package app.tasks.status;

/**
 * Listener of the sync status
 *
 */

public interface StatusListener {
    /**
     * Called when sync status is changed
     * @param status new status
     */
    void onStatusChanged(ExtendedSyncStatus status);
}
