/*
 * Entry store for the SyncState table. Its no-argument constructor leaves helper null until it is
 * assigned.
 */
package store.keyvalue;

public class SyncStateStore extends EntryStore<com.garrobex.sync.SyncStateEntry> {

    public SyncStateStore(final KeyValueDatabaseHelper helper) {
        super("SyncState", com.garrobex.sync.SyncStateEntry.class, helper);
    }

    public SyncStateStore() {
        super("SyncState", com.garrobex.sync.SyncStateEntry.class, null);
    }
}
