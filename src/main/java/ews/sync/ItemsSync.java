/*
 * Holds one account's sync setup and runs the item sync for one folder per call. The constructor
 * reads the folders to sync and loads the SyncStateEntry keyed by the server URL, using an empty
 * entry if none is stored. It then splits the folders by their flagged field. Each syncFolder call
 * builds a fresh ItemsSyncTask with a properties loader, a content writer, a source for the folder
 * and the progress broadcaster. All of them share the one syncStateEntry.
 */
package ews.sync;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import com.garrobex.sync.SyncStateEntry;

import app.exchange.service.EwsConnection;
import app.flagged.batch.ItemPropertiesLoader;
import app.flagged.batch.ItemsContentWriter;
import app.flagged.batch.ItemsSyncSource;
import app.flagged.batch.ItemsSyncTask;
import app.flagged.batch.SyncResult2;
import app.gcs2.AppLog;
import email.folders.Folder;
import email.folders.FolderManager;
import store.keyvalue.EntryStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ItemsSync {
    public final SyncStateEntry syncStateEntry;
    public final EwsConnection<?> ewsConnection;
    public final SyncConfig syncConfig;
    public final EntryStore<SyncStateEntry> syncStateStore;
    public final Collection<Folder> allSyncedFolders;
    public final List<Folder> privateFolders;
    public final List<Folder> sharedFolders;
    public final FolderManager folderManager;
    public final int pageSize;

    public ItemsSync(EwsConnection<?> ewsConnection, FolderManager folderManager, SyncConfig syncConfig, EntryStore<SyncStateEntry> syncStateStore, int pageSize) {
        this.ewsConnection = ewsConnection;
        this.folderManager = folderManager;
        this.syncConfig = syncConfig;
        this.syncStateStore = syncStateStore;
        this.pageSize = pageSize;
        this.allSyncedFolders = this.folderManager.getFoldersToSync();
        // Sync state is stored per server URL, so accounts on the same server URL share one entry.
        SyncStateEntry syncStateEntry = this.syncStateStore.get(this.syncConfig.serverUrl);
        if (syncStateEntry == null) {
            AppLog.logErrorMessage(this, "items-sync", "Sync entry not found, using empty sync state");
            // The empty fallback is only kept in memory here; the constructor does not put it into
            // syncStateStore.
            syncStateEntry = new SyncStateEntry("");
        }
        this.syncStateEntry = syncStateEntry;
        ArrayList<Folder> arrayList = new ArrayList<Folder>();
        ArrayList<Folder> arrayList2 = new ArrayList<Folder>();
        Collection<Folder> allSyncedFolders = this.allSyncedFolders;
        for (Folder folder : allSyncedFolders) {
            // Flagged folders go to sharedFolders and all others to privateFolders; each folder
            // lands in exactly one list.
            if (folder.flagged) {
                arrayList2.add(folder);
            } else {
                arrayList.add(folder);
            }
        }
        this.privateFolders = arrayList;
        this.sharedFolders = arrayList2;
    }

    public final SyncResult2 syncFolder(FolderId folderId) throws ServiceLocalException {
        // Exceptions from the task, such as ServiceLocalException raised while fetching changes,
        // reach the caller unchanged.
        return new ItemsSyncTask(new ItemPropertiesLoader(this.ewsConnection), new ItemsContentWriter(this.syncConfig.itemsContentProviderAdapter), this.syncStateStore, this.syncConfig, this.syncStateEntry, new ItemsSyncSource(folderId, this.ewsConnection, this.syncConfig, this.syncStateEntry), ProgressBroadcaster.INSTANCE).syncItems();
    }
}
