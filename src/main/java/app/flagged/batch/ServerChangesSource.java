package app.flagged.batch;

import j.a.a.a.c.o.c.a.c;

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
