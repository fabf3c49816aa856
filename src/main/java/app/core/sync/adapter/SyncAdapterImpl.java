/*
 * Performs one sync run for either notes or tasks, picked by authority. The run goes in a fixed
 * order: a start broadcast, the folder table brought in line with the server, local item changes
 * pushed, local attachments pushed, categories merged if asked, each synced folder pulled, and for
 * tasks the flagged-mail folder. It ends with a completion broadcast carrying the item total and
 * an error code. The folder table lives in the shared FolderManager.INSTANCE, and stores come from
 * ServiceLocator. An exception in any step skips the steps after it and becomes the run's error
 * code.
 */
package app.core.sync.adapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.sync.SyncStateEntry;
import com.garrobex.sync.SyncUtilities;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.DeletedAttachmentsFilter;
import app.exchange.service.CategoryList;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.exchange.service.SyncOperations;
import app.exchange.service.SyncState;
import app.feature.NotesDataSource;
import app.exchange.service.FlaggedFolder;
import app.flagged.batch.FlaggedEmailSyncTask;
import app.flagged.batch.ItemPropertiesLoader;
import app.flagged.batch.ItemsContentWriter;
import app.flagged.batch.ItemsSyncTask;
import app.flagged.batch.SyncResult2;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import app.notes.list.AppHelpers;
import app.sync.attachments.AttachmentDeleter;
import app.sync.attachments.ParentLinker;
import app.sync4.CategorySyncStore;
import app.sync4.ItemSyncer;
import app.sync4.NoteCursorMapper;
import app.sync4.TaskCursorMapper;
import app.task.cache.TaskCache;
import app.tasks.provider.TaskContract;
import b.a.notes.db.NotesContract;
import email.folders.Folder;
import email.folders.FolderManager;
import ews.sync.ItemsSync;
import ews.sync.ProgressBroadcaster;
import ews.sync.SyncConfig;
import ews.sync.SyncOptions;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import network.logging.NetworkCallbackHelper;
import store.keyvalue.SyncStateStore;

/**
 * The sync adapter behind EwsSyncService. One run: the folder list from the server, local
 * attachments and item changes up, the master category list both ways, then the server changes of
 * every synced folder down. Progress and the end go out as PullSyncing broadcasts.
 */
public class SyncAdapterImpl extends AbstractThreadedSyncAdapter {

    /**
     * Tag for run-level log lines; attachment pushes log under "sync-attachments" instead.
     */
    private static final String TAG = "items-sync";

    public SyncAdapterImpl(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        AppLog.logInfoMessage(this, TAG, "onPerformSync " + authority);
        // The start is broadcast before the connection is made, so listeners see a start even when
        // the run ends at once for lack of a connection.
        broadcast(SyncUtilities.SYNC_STATE_STARTED, 0, 0);
        EwsConnection<?> connection = AppHelpers.createConnection();
        // Without a connection, completion is reported with the generic error, and nothing is
        // synced or counted in syncResult.
        if (connection == null) {
            broadcast(SyncUtilities.SYNC_STATE_COMPLETED, 0, SyncUtilities.CONNECTION_ERROR_GENERIC);
            return;
        }
        // Only this exact authority means notes; any other authority is synced as tasks, with the
        // task URI, projection and cache.
        boolean notes = "com.garrobex.gd.note.provider".equals(authority);
        ItemSyncer<?> syncer = notes
                ? new ItemSyncer<>(provider, new NoteCursorMapper(), authority, NotesContract.NOTES_URI,
                        NotesContract.NOTE_PROJECTION, ServiceLocator.get(NotesDataSource.class))
                : new ItemSyncer<>(provider, new TaskCursorMapper(), authority, TaskContract.TASK_URI,
                        TaskContract.TASK_PROJECTION, ServiceLocator.get(TaskCache.class));
        SyncOptions options = new SyncOptions(extras, authority, connection, new CategorySyncStore(provider, authority), syncer);
        // total adds updated items over all folders. error holds the last failing folder's code,
        // so a later failure overwrites an earlier one; it stays 0 when everything succeeds.
        int total = 0;
        int error = 0;
        try {
            // rootId is kept to recognise the default folder in the loop below.
            String rootId = syncFolders(connection, syncer);
            // Items first: a new item's attachments go up once it has its server id.
            pushItems(connection, syncer, provider);
            pushAttachments(connection, syncer);
            if (options.syncCategories) {
                syncCategories(connection, options.folderAdapter);
            }
            String key = notes ? "notes" : "tasks";
            SyncConfig config = new SyncConfig(key, account.name, key);
            config.itemsContentProviderAdapter = syncer;
            config.folderAdapter = options.folderAdapter;
            ItemsSync itemsSync = new ItemsSync(connection, FolderManager.INSTANCE, config,
                    ServiceLocator.get(SyncStateStore.class), 200);
            for (Folder folder : itemsSync.privateFolders) {
                // The default folder keeps the entry's top-level state, every other one its own.
                FolderId folderId = folder.serverId.equals(rootId) ? connection.accountProvider.getPropertySet()
                        : new FolderId(folder.serverId);
                // Folders are synced one by one, and a failure only counts an IO exception before
                // the loop goes on. For example, with three folders where the second fails with
                // code E, total is the first plus the third, and error is E.
                SyncResult2 result = itemsSync.syncFolder(folderId);
                if (result instanceof SyncResult2.SyncSuccess) {
                    total += ((SyncResult2.SyncSuccess) result).totalItemsUpdated;
                } else {
                    error = result.getErrorCode();
                    syncResult.stats.numIoExceptions++;
                }
            }
            if (!notes) {
                // Flagged mails come in as tasks, from the search folder of flagged mails.
                SyncResult2 result = syncFlagged(connection, syncer, config, itemsSync.syncStateEntry);
                // A failed flagged sync adds nothing and leaves error untouched.
                if (result instanceof SyncResult2.SyncSuccess) {
                    total += ((SyncResult2.SyncSuccess) result).totalItemsUpdated;
                }
            }
        } catch (Exception e) {
            AppLog.logInfo(this, TAG, "sync failed", e);
            // A ServiceException is turned into a connection-error code; anything else becomes the
            // generic error. Items counted before the exception stay in total.
            error = e instanceof ServiceException
                    ? new SyncResult2.FolderSyncConnectionError(AppHelpers.toConnectionError((ServiceException) e)).getErrorCode()
                    : SyncUtilities.CONNECTION_ERROR_GENERIC;
            syncResult.stats.numIoExceptions++;
        }
        // Reached both after a normal finish and after the catch, so every run that got a
        // connection reports completion once.
        broadcast(SyncUtilities.SYNC_STATE_COMPLETED, total, error);
    }

    /**
     * Brings the folder table in line with the server: the default folder and its subfolders of the
     * same class are added, folders gone from the server are removed with their items. Returns the
     * default folder's server id.
     */
    public final String syncFolders(EwsConnection<?> connection, ItemSyncer<?> syncer) throws Exception {
        microsoft.exchange.webservices.data.core.service.folder.Folder root;
        try {
            root = microsoft.exchange.webservices.data.core.service.folder.Folder.bind(connection.sessionHolder.service,
                    connection.accountProvider.getPropertySet());
        } catch (Exception e) {
            // handleException always throws: the server's refusal (401) as BadCredentials, the sync's credentials error.
            connection.handleException(e);
            // Reached only if handleException returns; the bind failure is then rethrown as is.
            throw e;
        }
        FolderManager folders = FolderManager.INSTANCE;
        // Gathers every folder id found in the recursive walk, for the removal pass below.
        List<String> onServer = new ArrayList<>();
        // The filter uses the root's own folder class, so the walk keeps to subfolders of that
        // class.
        addFolders(connection, syncer, root, new SearchFilter.IsEqualTo(FolderSchema.FolderClass, root.getFolderClass()), onServer);
        // The loop runs over a copy of the values, so deleting folders does not alter the
        // collection being walked.
        for (Folder folder : new ArrayList<>(folders.foldersById.values())) {
            // Folders marked flagged are kept whatever the walk found, since syncFlagged looks
            // after them.
            if (!folder.flagged && !onServer.contains(folder.serverId)) {
                ((FolderManager.FolderSqliteStore) folders.store).deleteFolder(folder.serverId, syncer);
            }
        }
        // The in-memory table is reloaded before listeners are told, so they see it without the
        // deleted folders.
        folders.reload(syncer);
        folders.notifyListeners();
        // This id is compared with each Folder.serverId in onPerformSync to pick the default
        // folder.
        return root.getId().getUniqueId();
    }

    /**
     * Walks the tree depth first, recording each id before its children. A folder already in the
     * table is left as stored; only missing ones are added.
     */
    public final void addFolders(EwsConnection<?> connection, ItemSyncer<?> syncer,
                                 microsoft.exchange.webservices.data.core.service.folder.Folder folder,
                                 SearchFilter sameClass, List<String> onServer) throws Exception {
        String serverId = folder.getId().getUniqueId();
        onServer.add(serverId);
        if (FolderManager.INSTANCE.getFolder(serverId) == null) {
            FolderManager.INSTANCE.addFolder(folder, syncer);
        }
        for (microsoft.exchange.webservices.data.core.service.folder.Folder child
                : connection.findFolders(new FolderId(serverId), sameClass)) {
            addFolders(connection, syncer, child, sameClass, onServer);
        }
    }

    /**
     * Finds or makes the search folder of flagged mails, keeps it in the folder table marked flagged
     * and brings its mails in as tasks.
     */
    public final SyncResult2 syncFlagged(EwsConnection<?> connection, ItemSyncer<?> syncer, SyncConfig config,
                                         SyncStateEntry entry) throws Exception {
        microsoft.exchange.webservices.data.core.service.folder.Folder flagged =
                new FlaggedFolder(connection).getOrCreateFlaggedFolder();
        // No folder gives UnknownSyncError, which onPerformSync neither counts nor reports as an
        // error.
        if (flagged == null) {
            return SyncResult2.UnknownSyncError.instance;
        }
        String serverId = flagged.getId().getUniqueId();
        FolderManager folders = FolderManager.INSTANCE;
        if (folders.getFolder(serverId) == null) {
            folders.addFolder(flagged, syncer);
        }
        // The folder is read back from the table so the flagged mark is set on the stored entry.
        Folder folder = folders.getFolder(serverId);
        // The mark is written and reloaded only once; on later runs the folder is already flagged,
        // and that mark keeps syncFolders from removing it.
        if (folder != null && !folder.flagged) {
            folder.flagged = true;
            ((FolderManager.FolderSqliteStore) folders.store).updateFolder(folder);
            folders.reload(syncer);
        }
        FolderId folderId = new FolderId(serverId);
        // The flagged sync shares the sync-state entry and config with the folder sync in
        // onPerformSync.
        return new ItemsSyncTask(new ItemPropertiesLoader(connection), new ItemsContentWriter(syncer),
                ServiceLocator.get(SyncStateStore.class), config, entry,
                new FlaggedEmailSyncTask(folderId, connection, entry, config, ServiceLocator.get(TaskCache.class)),
                ProgressBroadcaster.INSTANCE).syncItems();
    }

    /**
     * Links orphan attachments to their parents, uploads the ones not yet on the server and deletes
     * on the server those removed here.
     */
    public final void pushAttachments(EwsConnection<?> connection, ItemSyncer<?> syncer) throws Exception {
        NetworkCallbackHelper network = new NetworkCallbackHelper(getContext());
        ParentLinker linker = new ParentLinker(network, syncer, connection);
        // Linking runs before the pending scan, because only attachments with a parent server id
        // are uploaded.
        linker.linkParentItems();
        FileStorage<?, ?> files = ServiceLocator.get(FileStorage.class);
        for (AttachmentEntity attachment : syncer.getPendingAttachments()) {
            // Attachments lacking a parent server id or a local file are skipped in this run.
            if (StringUtils.isNotEmpty(attachment.parentServerId) && attachment.downloadLocation != null) {
                // The check sits outside the try, so whatever it throws ends the whole push and
                // reaches onPerformSync's catch.
                linker.checkConnection();
                // One failed upload is logged and the loop moves on; notifyAttachmentAdded runs
                // only after a successful upload.
                try {
                    connection.addAttachment(attachment.parentServerId, attachment.name,
                            files.readBytes(Uri.parse(attachment.downloadLocation)));
                    linker.notifyAttachmentAdded(attachment);
                } catch (Exception e) {
                    AppLog.logInfo(this, "sync-attachments", "upload failed", e);
                }
            }
        }
        AttachmentTable table = ServiceLocator.get(AttachmentTable.class);
        AttachmentDeleter deleter = new AttachmentDeleter(network, syncer, connection);
        // Deletions follow the same pattern: the connection is checked outside the try, each
        // failure is logged, and rows without a parent server id are skipped.
        for (AttachmentEntity attachment : table.query(new DeletedAttachmentsFilter(), table.mapper)) {
            if (StringUtils.isNotEmpty(attachment.parentServerId)) {
                deleter.checkConnection();
                try {
                    deleter.deleteAttachment(attachment);
                } catch (Exception e) {
                    AppLog.logInfo(this, "sync-attachments", "delete failed", e);
                }
            }
        }
    }

    /**
     * Sends rows made here (no server id), rows changed here (dirty) and rows deleted here.
     */
    public final void pushItems(EwsConnection<?> connection, ItemSyncer<?> syncer, ContentProviderClient provider)
            throws ServiceException, RemoteException {
        // New items go first, then deletions, then updates. A new row that was deleted meanwhile
        // is dropped locally without contacting the server.
        for (SyncOperations item : syncer.getNewLocalItems()) {
            if (isDeleted(syncer, provider, item)) {
                syncer.deleteLocalItem(item);
            } else if (connection.addItem(item)) {
                // A body with inline images goes up with a second write, as for a changed row.
                if ((item.getFlags() & 16) != 0) {
                    pushUpdate(connection, syncer, item);
                } else {
                    // The item is written back only when addItem reports success; otherwise
                    // nothing is stored locally.
                    syncer.updateItem(item);
                }
            }
        }
        // With arguments {"1", ""}, this selects deleted rows that have a non-empty server id;
        // each is deleted on the server first, then locally.
        for (SyncOperations item : query(syncer, provider, "deleted = ? AND syncServerId <> ?", "1")) {
            connection.deleteItem(item);
            syncer.deleteLocalItem(item);
        }
        // With arguments {"0", ""}, this selects rows that are not deleted, are dirty, and have a
        // server id.
        for (SyncOperations item : query(syncer, provider, "deleted = 0 AND dirty <> ? AND syncServerId <> ?", "0")) {
            pushUpdate(connection, syncer, item);
        }
    }

    public final void pushUpdate(EwsConnection<?> connection, ItemSyncer<?> syncer, SyncOperations item)
            throws ServiceException {
        SyncState state = connection.updateItem(item);
        // A new id reported by the connection after the update is stored on the item through
        // setSubject.
        if (connection.newItemId != null) {
            item.setSubject(connection.newItemId);
        }
        // Attachments are refreshed only when the update returned both a state and its item; the
        // item itself is always written back.
        if (state != null && state.item != null) {
            syncer.updateAttachments(state.item, state.itemCache);
        }
        syncer.updateItem(item);
    }

    public final boolean isDeleted(ItemSyncer<?> syncer, ContentProviderClient provider, SyncOperations item)
            throws RemoteException {
        // A null cursor is allowed by try-with-resources, and close is then skipped. With no
        // cursor or no row, the result is false.
        try (Cursor cursor = provider.query(syncer.getItemUri(item.getKey()), new String[]{"deleted"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    /**
     * The selection must hold exactly two placeholders, filled with value and then an empty
     * string.
     */
    public final List<SyncOperations> query(ItemSyncer<?> syncer, ContentProviderClient provider, String selection, String value)
            throws RemoteException {
        List<SyncOperations> items = new ArrayList<>();
        try (Cursor cursor = provider.query(syncer.getAllItemsUri(), syncer.projection, selection, new String[]{value, ""}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(syncer.cursorReader.fromCursor(cursor));
            }
        }
        return items;
    }

    /**
     * Merges the local and the server master category list and writes the result to both sides.
     */
    public final void syncCategories(EwsConnection<?> connection, CategorySyncStore store) throws ServiceException {
        // The server list is read before anything is written.
        CategoryList server = CategoryList.parse(connection.loadCategories());
        if (server == null) {
            // An unreadable server list would mark every local category deleted; skip categories this round.
            AppLog.logInfoMessage(this, TAG, "Server category list unreadable; categories not synced");
            return;
        }
        // The merge is written to the server before the local store, so if the server write
        // throws, the local list is left unchanged.
        CategoryList merged = CategoryList.merge(store.loadLocalCategories(), server);
        connection.saveCategories(merged.toBytes());
        store.saveLocalCategories(merged);
    }

    /**
     * Sent as a local broadcast inside the app process. The error code goes under the
     * credentials-error extra whatever its cause, with 0 meaning no error.
     */
    public final void broadcast(int state, int count, int error) {
        Intent intent = new Intent(SyncUtilities.PULL_SYNC_INTENT);
        intent.putExtra(SyncUtilities.SYNC_STATE, state);
        intent.putExtra(SyncUtilities.SYNC_COUNT, count);
        intent.putExtra(SyncUtilities.CREDENTIALS_ERROR, error);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
