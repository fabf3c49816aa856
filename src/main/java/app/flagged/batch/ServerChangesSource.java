package app.flagged.batch;



/**
 * Describes one source of server item changes and the sync state it started from.
 */
public interface ServerChangesSource {
    String getSourceName();

    boolean isInitialSync();

    String getSyncState();

    /**
     * May throw c.
     */
    ServerChanges fetchChanges() throws c;
}
