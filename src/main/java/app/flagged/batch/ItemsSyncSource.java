/*
 * Downloads one folder's item changes from Exchange and turns them into ServerChanges.
 * fetchChanges downloads with the stored sync state and may retry once, depending on the kind of
 * error. It then sorts the changes into created, updated and deleted lists. ExistingItemFilter
 * moves creations that already exist locally into updates. The sync state comes from the shared
 * SyncStateEntry: its main state when primary is true, and otherwise the per-folder state keyed by
 * sourceId.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;
import com.garrobex.sync.SyncStateEntry;

import app.exchange.service.EwsConnection;
import app.exchange.service.ItemFactory;
import app.exchange.service.ServiceException;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;
import app.sync4.ItemSyncer;
import ews.sync.SyncConfig;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class ItemsSyncSource implements ServerChangesSource {
    public final EwsConnection<?> ewsConnection;
    public final ExistingItemFilter existingItemFilter;
    public final FolderId folderId;
    /**
     * The same entry object that ItemsSync hands to each source and task, so this source reads
     * whatever state is in it at download time.
     */
    public SyncStateEntry syncStateEntry;
    /**
     * The folder's unique ID, used as the key for per-folder sync state and returned by
     * getSyncState.
     */
    public final String sourceId;
    public final boolean primary;

    public ItemsSyncSource(FolderId folderId, EwsConnection<?> ewsConnection, SyncConfig syncConfig, SyncStateEntry syncStateEntry) {
        this.folderId = folderId;
        this.ewsConnection = ewsConnection;
        this.syncStateEntry = syncStateEntry;
        ItemFactory<?> syncPolicy = ewsConnection.accountProvider;
        // primary is true only when the account provider's getPropertySet() result equals this
        // folder ID; it decides which stored state fetchChanges2 reads.
        this.primary = Objects.equals(syncPolicy.getPropertySet(), folderId);
        this.sourceId = folderId.getUniqueId();
        ItemSyncer<?> itemsAdapter = syncConfig.itemsContentProviderAdapter;
        this.existingItemFilter = new ExistingItemFilter(itemsAdapter);
    }

    @Override
    public boolean isInitialSync() {
        // Returns primary, so true here means fetchChanges2 uses the entry's main sync state.
        return this.primary;
    }

    @Override
    public ServerChanges fetchChanges() throws ServiceLocalException {
        // First attempt; the blocks below replace syncResult with at most one retry, and the
        // retry's outcome is used whether it succeeds or not.
        SyncResult syncResult = this.fetchChanges2();
        if (syncResult instanceof SyncResult.ErrorResult) {
            ConnectionError connectionError = ((SyncResult.ErrorResult)syncResult).connectionError;
            if (connectionError instanceof ConnectionError.InvalidCredentials) {
                // If basic auth cannot be enabled, no retry is made and the credentials error is
                // returned.
                if (this.ewsConnection.enableBasicAuth()) {
                    AppLog.logWarningMessage(this, "items-sync", "Fallback to basic auth, retrying...");
                    syncResult = this.fetchChanges2();
                }
            } else if (connectionError instanceof ConnectionError.ConnectionTimeout
                    || connectionError instanceof ConnectionError.NoInternet) {
                AppLog.logErrorMessage(this, "items-sync", "Sync error occurred, retrying...");
                syncResult = this.fetchChanges2();
            } else if (!(connectionError instanceof ConnectionError.InvalidServer)
                    && !(connectionError instanceof ConnectionError.UntrustedSsl)
                    && !(connectionError instanceof ConnectionError.WrongVersion)
                    && connectionError instanceof ConnectionError.UnknownError) {
                AppLog.logErrorMessage(this, "items-sync", "Unknown error occurred, retrying full sync...");
                // The retry uses an empty sync state, which the log calls a full sync, instead of
                // the stored state.
                syncResult = this.downloadChanges("");
            }
        } else if (!(syncResult instanceof SyncResult.DataResult)) {
            // SyncResult has only the data and error subclasses, so this throw is reached only by
            // some other subclass.
            throw new NoWhenBranchMatchedException();
        }
        ServerChanges serverChanges;
        if (syncResult instanceof SyncResult.DataResult) {
            ChangeCollection<ItemChange> itemChanges = ((SyncResult.DataResult)syncResult).itemChanges;
            // An empty page still carries the server's new sync state and more-changes flag, so
            // the caller can save it and stop or continue.
            if (itemChanges.getCount() == 0) {
                AppLog.logVerbose("items-sync", "No server side changes");
                serverChanges = new ServerChanges.ChangesData(itemChanges.getMoreChangesAvailable(), 0, itemChanges.getSyncState(),
                        CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
            } else {
                AppLog.logWarning("items-sync", "Received " + itemChanges.getCount() + " server changes");
                ArrayList<Item> createdItems = new ArrayList<Item>();
                ArrayList<Item> updatedItems = new ArrayList<Item>();
                ArrayList<ItemId> deletedItems = new ArrayList<ItemId>();
                Iterator iterator = itemChanges.iterator();
                while (iterator.hasNext()) {
                    ItemChange change = (ItemChange)iterator.next();
                    ChangeType changeType = change.getChangeType();
                    // Ordinals 0, 1 and 2 are treated as create, update and delete; a null type or
                    // any other ordinal falls through to the log line and is dropped.
                    if (changeType != null) {
                        int ordinal = changeType.ordinal();
                        if (ordinal == 0) {
                            createdItems.add((Item)change.getItem());
                            continue;
                        }
                        if (ordinal == 1) {
                            updatedItems.add((Item)change.getItem());
                            continue;
                        }
                        if (ordinal == 2) {
                            deletedItems.add((ItemId)change.getItemId());
                            continue;
                        }
                    }
                    AppLog.logVerboseMessage(this, "items-sync", "Unsupported item change");
                }
                // Runs after every change has been sorted, so it sees all creations on the page;
                // it can throw ServiceLocalException, which fetchChanges passes on.
                this.existingItemFilter.splitExisting(createdItems, updatedItems);
                // The count is taken after the split, which only moves items, so it equals the
                // accepted changes: 5 received with 1 unsupported gives 4.
                int n = createdItems.size() + updatedItems.size() + deletedItems.size();
                serverChanges = new ServerChanges.ChangesData(itemChanges.getMoreChangesAvailable(), n, itemChanges.getSyncState(), createdItems, updatedItems, deletedItems);
            }
        } else {
            if (!(syncResult instanceof SyncResult.ErrorResult)) throw new NoWhenBranchMatchedException();
            ConnectionError connectionError = ((SyncResult.ErrorResult)syncResult).connectionError;
            // An error that is still there after any retry becomes a ChangesError carrying the
            // final ConnectionError.
            serverChanges = new ServerChanges.ChangesError(connectionError);
        }
        return serverChanges;
    }

    @Override
    public String getSourceName() {
        // Gives the well-known folder's enum name when there is one, and falls back to the
        // folder's unique ID.
        WellKnownFolderName folderName = this.folderId.getFolderName();
        if (folderName != null) {
            String name = folderName.name();
            if (name != null) {
                return name;
            }
        }
        return this.folderId.getUniqueId();
    }

    @Override
    public String getSyncState() {
        // Returns the folder ID, the same key under which fetchChanges2 looks up the per-folder
        // state.
        return this.sourceId;
    }

    public final SyncResult fetchChanges2() {
        String string2;
        // Picks the main state or the per-folder state; a missing value becomes the empty string,
        // the same state the UnknownError retry uses.
        if (this.isInitialSync()) {
            string2 = this.syncStateEntry.getSyncState();
            if (string2 == null) {
                string2 = "";
            }
        } else {
            string2 = this.syncStateEntry.getFolderSyncState(this.sourceId);
            if (string2 == null) {
                string2 = "";
            }
        }
        return this.downloadChanges(string2);
    }

    public final SyncResult downloadChanges(String syncState) {
        try {
            // Every ServiceException is turned into a ConnectionError value, so fetchChanges never
            // sees it as an exception.
            ChangeCollection<ItemChange> changeCollection = this.ewsConnection.sync(syncState, this.folderId);
            AppLog.logErrorMessage(this, "items-sync", "Finished downloading server changes");
            return new SyncResult.DataResult(changeCollection);
        }
        catch (ServiceException serviceException) {
            ConnectionError connectionError = AppHelpers.toConnectionError(serviceException);
            AppLog.logVerboseMessage(this, "items-sync", "Downloading server changes failed: " + connectionError.message);
            return new SyncResult.ErrorResult(connectionError);
        }

    }
}
