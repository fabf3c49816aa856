/*
 * Entry store for the FlaggedSyncState table. The no-argument constructor leaves helper null, so
 * it must be assigned before any call.
 */
package store.keyvalue;

public final class FlaggedSyncStateStore extends EntryStore<com.garrobex.sync.FlaggedSyncStateEntry> {

    public FlaggedSyncStateStore(final KeyValueDatabaseHelper helper) {
        super("FlaggedSyncState", com.garrobex.sync.FlaggedSyncStateEntry.class, helper);
    }

    public FlaggedSyncStateStore() {
        super("FlaggedSyncState", com.garrobex.sync.FlaggedSyncStateEntry.class, null);
    }
}
