/*
 * Downloads item changes from a ServerChangesSource batch by batch and applies each batch locally.
 * For a batch with items, properties are loaded for the created items and then for the updated
 * items. The batch is then written through the ContentWriter, and each write result is handed to
 * the matching pending handler of the writer's attachment queue. Only after that is the batch's
 * sync state saved under the configured server URL. The loop repeats while a processed batch
 * reports more changes, and any load, write or fetch failure ends it with an error result instead
 * of SyncSuccess.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;

import android.content.ContentProviderResult;

import app.attachment.sync.AttachmentQueue;
import app.attachment.sync.handler.OperationHandler;
import ews.sync.SyncConfig;
import app.gcs2.AppLog;
import store.keyvalue.EntryStore;

import com.garrobex.sync.SyncStateEntry;
import com.solmetro.utils.Application;


import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ItemsSyncTask {
    public final PropertiesLoader propertiesLoader;
    public final ContentWriter databaseSaver;
    /**
     * Optional: the constructor does not check it for null, and syncItems checks it before each
     * call.
     */
    public final Function1<Integer, Unit> progressListener;
    public final ServerChangesSource serverChangesSource;
    public final EntryStore<SyncStateEntry> syncStateStore;
    public final SyncConfig syncConfig;
    public final SyncStateEntry syncStateEntry;

    public ItemsSyncTask(PropertiesLoader ewsPropertiesLoader, ContentWriter databaseSaver, EntryStore<SyncStateEntry> syncStateStore, SyncConfig syncConfig, SyncStateEntry syncStateEntry, ServerChangesSource serverChangesSource, Function1<? super Integer, Unit> progressListener) {
        Intrinsics.checkNotNullParameter(ewsPropertiesLoader, "ewsPropertiesLoader");
        Intrinsics.checkNotNullParameter(databaseSaver, "databaseSaver");
        Intrinsics.checkNotNullParameter(syncStateStore, "syncStateStore");
        Intrinsics.checkNotNullParameter(syncConfig, "syncConfig");
        Intrinsics.checkNotNullParameter(syncStateEntry, "syncStateEntry");
        Intrinsics.checkNotNullParameter(serverChangesSource, "serverChangesSource");
        this.propertiesLoader = ewsPropertiesLoader;
        this.databaseSaver = databaseSaver;
        this.syncStateStore = syncStateStore;
        this.syncConfig = syncConfig;
        this.syncStateEntry = syncStateEntry;
        this.serverChangesSource = serverChangesSource;
        // The cast drops the wildcard; a function that accepts any supertype of Integer can still
        // be invoked with an Integer.
        this.progressListener = (Function1<Integer, Unit>) progressListener;
    }

    /**
     * Returns SyncSuccess with the sum of count over all batches. Example: a first batch of 10
     * with moreAvailable set and a second batch of 5 without it calls the listener with 10 and
     * returns SyncSuccess(15). A ServiceLocalException from fetchChanges propagates, and sync
     * state already saved for earlier batches stays saved.
     */
    public final SyncResult2 syncItems() throws ServiceLocalException {
        boolean moreAvailable = false;
        int totalCount = 0;

        do {
            AppLog.logVerboseWithTag(this, "items-sync", new StringBuilder("Downloading changes for ").append(AppLog.describe(this.serverChangesSource.getSourceName())).toString());
            ServerChanges changes = this.serverChangesSource.fetchChanges();
            if (changes instanceof ServerChanges.ChangesData) {
                ServerChanges.ChangesData data = (ServerChanges.ChangesData) changes;
                // Stays Loaded unless the property load or the database write fails; it decides
                // whether the loop goes on.
                ItemPropertiesResult itemResult = ItemPropertiesResult.Loaded.INSTANCE;
                if (data.count > 0) {
                    AppLog.logVerboseWithTag(this, "items-sync", new StringBuilder("Processing ")
                            .append(data.count).append(" items").toString());
                    AppLog.logVerboseWithTag(this, "items-sync", "Loading properties for item changes");

                    // Defaults to Success so an empty created or updated list counts as loaded
                    // without a server call.
                    PropertiesResult updateResult = PropertiesResult.Success.instance;
                    PropertiesResult propertiesResult;
                    if (!data.createdItems.isEmpty()) {
                        propertiesResult = this.propertiesLoader.loadProperties(data.createdItems);
                    } else {
                        propertiesResult = updateResult;
                    }

                    // Updated items are only loaded when loading the created ones did not fail.
                    if (!(propertiesResult instanceof PropertiesResult.LoadError)) {
                        if (!data.updatedItems.isEmpty()) {
                            updateResult = this.propertiesLoader.loadProperties(data.updatedItems);
                        }

                        // The combined result is the update result, which stays Success when there
                        // were no updated items; for example, created items that loaded plus no
                        // updated items gives Success.
                        propertiesResult = updateResult;
                    }

                    if (propertiesResult instanceof PropertiesResult.Success) {
                        AppLog.logVerboseWithTag(this, "items-sync", "Successfully loaded properties");

                        // A null result array is treated as a failed write, and the batch's sync
                        // state is then not saved.
                        ContentProviderResult[] results = this.databaseSaver.writeItems(data);
                        boolean saved = true;
                        if (results != null) {
                            ContentWriter writer = this.databaseSaver;
                            AttachmentQueue queue = writer.contentProviderAdapter.syncQueue;
                            AppLog.logVerboseWithTag(queue, "sync-attachments", "handling attachments");
                            // Result i is paired with pending handler i, so the queue must hold
                            // handlers in the order the writer produced its operations; a pending
                            // list shorter than the results makes get throw.
                            for (int i = 0; i < results.length; i++) {
                                OperationHandler operationHandler = (OperationHandler) queue.pending.get(i);
                                operationHandler.handle(results[i], queue.database, queue.fileStore, queue.store);
                            }
                            // Clearing after handling keeps these handlers from running again on
                            // the next batch's results.
                            queue.pending.clear();
                            // Because the state is saved only after the write and the handlers
                            // succeed, a failed batch is fetched again from the old state next
                            // time.
                            this.updateSyncState(data.syncState);
                        } else {
                            saved = false;
                        }

                        if (saved) {
                            AppLog.logVerboseWithTag(this, "items-sync", "Successfully saved data in database");
                        } else {
                            AppLog.logVerboseWithTag(this, "items-sync", "Failed to save data in database");
                            // Here Skipped marks a failed write, which becomes UnknownSyncError
                            // below.
                            itemResult = ItemPropertiesResult.Skipped.INSTANCE;
                        }
                    } else {
                        // Any result type other than Success or LoadError is rejected with an
                        // exception.
                        if (!(propertiesResult instanceof PropertiesResult.LoadError)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        AppLog.logVerboseWithTag(this, "items-sync", "Failed to load properties");
                        itemResult = new ItemPropertiesResult.PropertiesLoadingError(((PropertiesResult.LoadError) propertiesResult).connectionError);
                    }
                } else {
                    AppLog.logVerboseWithTag(this, "items-sync", "Lack of server changes");
                    // A batch with no items still advances the stored sync state.
                    this.updateSyncState(data.syncState);
                }

                if (itemResult instanceof ItemPropertiesResult.Loaded) {
                    totalCount += data.count;
                    moreAvailable = data.moreAvailable;
                    // The listener hears only about batches that are followed by another one, and
                    // always gets the running total.
                    if (moreAvailable) {
                        Function1<Integer, Unit> listener = this.progressListener;
                        if (listener != null) {
                            listener.invoke(totalCount);
                        }
                    }
                } else {
                    if (itemResult instanceof ItemPropertiesResult.Skipped) {
                        return SyncResult2.UnknownSyncError.instance;
                    }

                    if (itemResult instanceof ItemPropertiesResult.PropertiesLoadingError) {
                        return new SyncResult2.FolderSyncConnectionError(((ItemPropertiesResult.PropertiesLoadingError) itemResult).connectionError);
                    }
                }
            } else if (changes instanceof ServerChanges.ChangesError) {
                ServerChanges.ChangesError error = (ServerChanges.ChangesError) changes;
                // Only an UnknownError while the app is authorized overwrites the stored sync
                // state with an empty string; other errors leave it unchanged.
                if (error.connectionError instanceof ConnectionError.UnknownError) {
                    if (Application.isAuthorized()) {
                        AppLog.logInfoMessage(this, "items-sync", "Unknown error occurred, reset sync state.");
                        this.updateSyncState("");
                    } else {
                        AppLog.logInfoMessage(this, "items-sync", "Unknown sync error occurred, app is not authenticated");
                    }
                }
                // Every fetch error ends the sync, whatever its type.
                return new SyncResult2.FolderSyncConnectionError(error.connectionError);
            }
        } while (moreAvailable);

        return new SyncResult2.SyncSuccess(totalCount);
    }

    /**
     * On an initial sync only the new state is passed to the entry; otherwise the source's current
     * state is passed along with it. The entry is then stored under the server URL by update,
     * falling back to insert when update reports false. A failed insert is only logged, so callers
     * get no signal.
     */
    public final void updateSyncState(String syncState) {
        AppLog.logErrorWithTag(this, "items-sync", "Updating sync state entry");
        if (this.serverChangesSource.isInitialSync()) {
            this.syncStateEntry.updateSyncState(syncState);
        } else {
            this.syncStateEntry.updateSyncState(this.serverChangesSource.getSyncState(), syncState);
        }

        if (!this.syncStateStore.update(this.syncConfig.serverUrl, this.syncStateEntry)) {
            AppLog.logWarning(this, "items-sync", "failed to update sync state... try inserting");
            if (!this.syncStateStore.insert(this.syncConfig.serverUrl, this.syncStateEntry)) {
                AppLog.logInfoMessage(this, "items-sync", "failed to insert new sync state");
            }
        }

    }
}
