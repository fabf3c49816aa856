package app.sync4;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;

import app.analytics.AppUtils;
import app.attachment3.AttachmentDownloader;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsWithoutParentFilter;
import app.attachment.db.filter.FakeServerIdAttachmentsFilter;
import app.attachment.db.update.AttachmentParentUpdate;
import app.attachment.sync.AttachmentQueue;
import app.attachment.sync.UiAttachment;
import app.attachment.sync.handler.AddHandler;
import app.attachment.sync.handler.DeleteHandler;
import app.attachment.sync.handler.UpdateHandler;
import app.notes.list.AppHelpers;
import app.dao.BaseDao;
import app.exchange.service.SyncOperations;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds, updates and deletes synced items in the local content provider
 * and queues the matching attachment work.
 */
public class ItemSyncer<EE extends ExchangeEntity> {

    private static final String TAG = "items-sync";

    public static final String[] syncIdProjection = new String[] {"syncServerId"};

    public ContentProviderClient provider;
    public CursorItemMapper cursorReader;
    public final Uri uri;
    public final String[] projection;
    public final String accountType;
    public final AttachmentDownloader service;

    public final AttachmentQueue<EE> syncQueue;

    /**
     * Insert, update and delete operations from the batch methods pile up here. Nothing reaches
     * the provider until applyPendingBatch runs, which empties the list.
     */
    public ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<ContentProviderOperation>();

    public ItemSyncer(ContentProviderClient provider,
                      CursorItemMapper cursorReader,
                      String accountType,
                      Uri uri,
                      String[] projection,
                      BaseDao<EE> dao) {
        this.provider = provider;
        this.cursorReader = cursorReader;
        this.uri = uri;
        this.projection = projection;
        this.accountType = accountType;
        this.syncQueue = new AttachmentQueue<>(dao);
        this.service = ServiceLocator.get(AttachmentDownloader.class);
    }

    /**
     * Updates Item in local storage
     * @param item item received from the server
     * @return true if exactly one row was updated
     */
    public boolean updateItemFromServer(final Item item) {
        AppLog.logError(this, TAG, "updateItem from server");
        SyncOperations operations = null;

        String serverId = null;
        try {
            // If reading the id throws, serverId stays null, no local row is looked up, and the
            // item is written with fresh values only.
            serverId = item.getId().getUniqueId();
        } catch (ServiceLocalException e) {
            AppLog.logInfo(this, TAG, "Exception", e);
        }

        if (serverId != null) {
            try {
                final Cursor cursor = this.provider.query(getAllItemsUri(), this.projection,
                        "syncServerId=?", new String[] {serverId}, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            operations = cursorReader.fromCursor(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (RemoteException e) {
                AppLog.logInfo(this, TAG, "RemoteException", e);
            }
        }

        boolean result = false;

        try {
            String[] eventSelectionArgs = { item.getId().getUniqueId() };

            ContentValuesConverter lookup = MapperRegistry.getMapper(this.accountType, item.getClass());
            if (lookup != null) {
                ContentValues values;
                // A matching local row lets the mapper merge server data into it. Its dirty flags
                // are cleared with a separate update before the values are written.
                if (operations != null) {
                    values = lookup.toContentValuesWith(item, operations);

                    clearDirtyBit(operations, 19);
                } else {
                    values = lookup.toContentValues(item);

                    // No local row was found, so the freshly built values start with no dirty
                    // bits.
                    values.put("dirty", 0);
                }

                // reset the deleted flag
                values.put("deleted", 0);

                int count = this.provider.update(getAllItemsUri(), values, "syncServerId=?",
                        eventSelectionArgs);

                // Zero matches and several matches both count as failure. The values may still
                // have been written when several rows matched.
                if (count != 1) {
                    AppLog.logVerbose(this, TAG, "failed to update item");
                } else {
                    result = true;
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        } catch (ServiceLocalException e) {
            AppLog.logInfo(this, TAG, "ServiceLocalException", e);
        }

        return result;
    }

    /**
     * Deletes Item with entity key
     * @param operations local entity to delete
     * @return always true
     */
    public boolean deleteLocalItem(SyncOperations operations) {
        AppLog.logError(this, TAG, "deleteLocalItem");

        try {
            // The entity is reset before its row is deleted. A failed or missed delete still
            // returns true.
            operations.reset();

            int count = this.provider.delete(getItemUri(operations.getKey()), null, null);

            if (count != 1) {
                AppLog.logVerbose(this, TAG, "failed to delete item");
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }

        return true;
    }

    /**
     * Updates Item
     * @param operations local entity to write back
     * @return true if exactly one row was updated
     */
    public boolean updateItem(SyncOperations operations) {
        AppLog.logError(this, TAG, "updateItem " + AppLog.describe(operations.getServerId()));
        try {
            ContentValues values = operations.toContentValues();

            // This dirty write happens before the values update below. If the values carry a dirty
            // column, the later write wins.
            clearDirtyBit(operations, 19);

            int count = this.provider.update(getItemUri(operations.getKey()), values, null, null);

            if (count != 1) {
                AppLog.logVerbose(this, TAG, "failed to update item");
                return false;
            }
            return true;
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
            return false;
        }
    }

    /**
     * Queues attachment values of the given item for a database update
     * @param attachments attachments indexed by local id
     */
    public void updateAttachments(Item item, Map<Long, FileAttachment> attachments) {
        try {
            if (!attachments.isEmpty()) {
                // An exception stops the loop. Attachments queued before it stay queued.
                for (Map.Entry<Long, FileAttachment> attachment : attachments.entrySet()) {
                    UiAttachment value = AppUtils.buildAttachment(item, attachment.getValue());
                    syncQueue.queueAttachment(attachment.getKey(), value);

                }
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfo(this,
                           TAG,
                           "Can't load attachment value for database update.",
                           e);
        }
    }

    /**
     * Returns attachments selected by the fake server id filter
     */
    public List<AttachmentEntity> getPendingAttachments() {
        final AttachmentTable dao = ServiceLocator.get(AttachmentTable.class);
        // Returns an empty list when no AttachmentTable is registered.
        if(dao!=null) {
            return dao.query(new FakeServerIdAttachmentsFilter(), dao.mapper);
        }
        return Collections.emptyList();
    }

    /**
     * Returns attachments selected by the attachments without parent filter
     */
    public List<AttachmentEntity> getStaleAttachments() {
        final AttachmentTable dao = ServiceLocator.get(AttachmentTable.class);
        if(dao!=null) {
            return dao.query(new AttachmentsWithoutParentFilter(), dao.mapper);
        }
        return Collections.emptyList();
    }

    /**
     * Delete Entities in folder
     * @param serverFolderId folder whose items are deleted
     */
    public void deleteItemsInFolder(final String serverFolderId) {
        AppLog.logError(this, TAG, "deleteItemsInFolder");

        final String selection = "folderId=?";
        // String.valueOf turns a null id into the text "null", so the query never binds a null
        // argument.
        final String[] selectionArgs = { String.valueOf(serverFolderId) };
        try {
            final Cursor cursor = this.provider.query(getAllItemsUri(), projection, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // create SyncOperation
                        SyncOperations operations = cursorReader.fromCursor(cursor);
                        final String serverId = operations.getServerId();

                        // Attachment cleanup runs at once, not through the queue, and only for ids
                        // accepted by StringUtils.isNotEmpty. It happens before the rows are deleted.
                        if (StringUtils.isNotEmpty(serverId)) {
                            DeleteHandler<EE> handler = new DeleteHandler<EE>(serverId, service);
                            handler.handle(null, syncQueue.database, syncQueue.fileStore, syncQueue.store);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }

        try {
            // The delete runs even if the query above failed. Rows whose attachments were not
            // cleaned up are removed too.
            this.provider.delete(getAllItemsUri(), selection, selectionArgs);
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }
    }

    /**
     * Queues inserts for the given server items
     */
    public void batchAddItems(final List<Item> items) {

        if ((null == items) || (items.isEmpty())) {
            AppLog.logError(this, TAG, "empty or null items, skipping batch add");
            return;
        }

        AppLog.logError(this, TAG, "batchAddItems: ".concat(String.valueOf(items.size())));

        // convert to ContentValues and queue them for the ContentProvider
        for (Item itemObj : items) {
            ContentValuesConverter lookup = MapperRegistry.getMapper(this.accountType, itemObj.getClass());
            if(lookup!=null) {
                ContentValues values = lookup.toContentValues(itemObj);
                List<UiAttachment> attachments = lookup.getAttachments(itemObj);
                // An item missing either values or attachments is skipped whole. No insert is
                // queued and no attachment handler is added.
                if (values == null || attachments == null ) {
                    AppLog.logVerbose(this, TAG, "failed to load item values");
                } else {
                    pendingOperations.add(ContentProviderOperation.newInsert(getAllItemsUri()).withValues(values).build());

                    // queue attachment add
                    syncQueue.pending.add(new AddHandler<>(itemObj, attachments));
                }
            } else {
                AppLog.logVerboseFormat(this, TAG, "failed to find item handler for type %s",
                                                                      itemObj.getClass().getSimpleName());
            }
        }
    }

    /**
     * Queues updates for the given server items
     *
     * @param updates  items to be updated
     */
    public void batchUpdateItems(final List<Item> updates) {

        if ((null == updates) || (updates.isEmpty())) {
            AppLog.logError(this, TAG, "empty or null items, skipping batch update");
            return;
        }
        AppLog.logError(this, TAG, "batchUpdateItems: ".concat(String.valueOf(updates.size())));

        String[] syncServerIds = new String[updates.size()];
        {
            int i = 0;
            // loop over updates
            for (Item itemObj: updates) {
                try {
                    // If the id can't be read, this slot stays null while the placeholder count
                    // still covers every update.
                    syncServerIds[i] = itemObj.getId().getUniqueId();
                } catch (ServiceLocalException e) {
                    AppLog.logInfo(this, TAG, "Exception", e);
                }
                i = i + 1;
            }
        }

        // create Map() with SyncOperation entities, indexed by serverId
        final Map<String, SyncOperations> contents = new HashMap<String, SyncOperations>(updates.size()) ;
        try {
            // One IN query loads every local row that matches an updated id. This saves one query
            // per item.
            final Cursor cursor = this.provider.query(getAllItemsUri(), projection, buildPlaceholderSelection(syncServerIds.length), syncServerIds, null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        SyncOperations operations;
                        operations = cursorReader.fromCursor(cursor);
                        // Rows are keyed by server id, so a repeated id keeps only the last row
                        // read.
                        contents.put(operations.getServerId(), operations);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }


        // loop over items to be updated in db
        final String[] selectionArgs = new String[1];
        for (Item itemObj : updates) {
            try {
                String serverId = itemObj.getId().getUniqueId();
                selectionArgs[0] = serverId;

                ContentValuesConverter lookup;
                lookup = MapperRegistry.getMapper(this.accountType, itemObj.getClass());
                if (lookup != null) {
                    List<UiAttachment> attachments = lookup.getAttachments(itemObj);

                    ContentValues values;
                    // prepare ContentValues of entity for db
                    if (contents.containsKey(serverId)) {
                        final SyncOperations operations = contents.get(serverId);
                        values = lookup.toContentValuesWith(itemObj, operations);
                    } else {
                        values = lookup.toContentValues(itemObj);
                    }

                    // Skipped items get neither a row update nor an attachment handler.
                    if (null == values || attachments == null) {
                        continue;
                    }

                    // clear dirty flags
                    if (contents.containsKey(serverId)) {
                        SyncOperations operations = contents.get(serverId);
                        if (null!=operations) {
                            clearDirtyBit(operations, 19);
                        }
                    } else {
                        // Without a local row, bits 1, 2 and 16 are cleared from the mapper's
                        // dirty value. These sum to the mask 19 used with clearDirtyBit for local
                        // rows. When the value has no dirty column, it starts at 0.
                        if (values.containsKey("dirty")) {
                            values.put("dirty", AppHelpers.clearBits(values.getAsInteger("dirty"), 1, 2, 16));
                        } else {
                            values.put("dirty", 0);
                        }
                    }

                    // mark as not deleted
                    values.put("deleted", 0);

                    // add ContentProviderOperation to update list
                    pendingOperations.add(ContentProviderOperation.newUpdate(getAllItemsUri())
                                                                  .withSelection("syncServerId=?", selectionArgs)
                                                                  .withValues(values)
                                                                  .build());

                    // queue attachment update
                    syncQueue.pending.add(new UpdateHandler<>(itemObj, attachments, service));
                }
            } catch (ServiceLocalException e) {
                AppLog.logInfo(this, TAG, "Exception", e);
            }
        }
    }

    /**
     * Executes pending operations
     * @return the batch results, or null on failure
     */
    public ContentProviderResult[] applyPendingBatch() {
        ContentProviderResult[] results = null;
        try {
            // The results come back in the order the operations were queued.
            results = provider.applyBatch(pendingOperations);
        } catch (RemoteException | OperationApplicationException e) {
            AppLog.logInfo(this, TAG, "Exception", e);
        } finally {
            // The list is cleared even when the batch fails. Failed operations are dropped, not
            // retried with the next batch.
            pendingOperations.clear();
        }
        return results;
    }

    /**
     * Create a placeholder selection for query calls with the specified number of arguments,
     * so that the values are passed as parameters of the query.
     * @param length Length of the input array of arguments
     * @return The selection used including the placeholders for the parameterized query
     * */
    public final String buildPlaceholderSelection(final int length) {
        final String placeholders = StringUtils.repeat("?, ", length);
        // A trailing ", " is cut off, so the list ends with its last placeholder. The placeholder
        // count must match the number of selection arguments passed with it.
        return "syncServerId IN ("
                + (!StringUtils.isEmpty(placeholders) && !StringUtils.isEmpty(", ") && placeholders.endsWith(", ")
                        ? placeholders.substring(0, placeholders.length() - 2) : placeholders)
                + ')';
    }

    /**
     * Queues deletes for items removed on the server.
     *
     * @param deletes  ids of the deleted items
     */
    public void batchDeleteItems(final List<ItemId> deletes) {

        if ((null == deletes) || (deletes.isEmpty())) {
            AppLog.logError(this, TAG, "empty or null items, skipping batch delete");
            return;
        }

        AppLog.logError(this, TAG, "batchDeleteItems: ".concat(String.valueOf(deletes.size())));

        final ArrayList<String> deletedNoteSyncIds = new ArrayList<>();
        final String[] syncServerIds = new String[1];

        for (ItemId deleteItemObj : deletes) {
            // Each delete matches rows by server id only, across all folders.
            syncServerIds[0] = deleteItemObj.getUniqueId();

            // add ContentProviderOperations to delete list
            pendingOperations.add(ContentProviderOperation.newDelete(getAllItemsUri())
                                                          .withSelection("syncServerId=?", syncServerIds)
                                                          .build());

            // remember deleted server ids
            deletedNoteSyncIds.add(syncServerIds[0]);

            // queue attachment delete
            syncQueue.pending.add(new DeleteHandler<EE>(syncServerIds[0], service));
        }

        // reset the entities that are still stored locally
        try {
            // The queued deletes have not run yet, so rows for these ids are still present. This
            // lets each one be read and reset.
            Cursor cursor = provider.query(getAllItemsUri(), projection, buildPlaceholderSelection(deletedNoteSyncIds.size()), deletedNoteSyncIds.toArray(new String[0]), null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        SyncOperations entity = cursorReader.fromCursor(cursor);

                        entity.reset();

                    }
                }  finally {
                    cursor.close();
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "databaseContains: Exception", e);
        }
    }

    /**
     * Returns SyncOperations entites not yet on the server
     * @return local entities without a sync server id
     */
    public List<SyncOperations> getNewLocalItems() {
        AppLog.logError(this, TAG, "getNewLocalItems");
        ArrayList<SyncOperations> items = new ArrayList<>();

        try {
            // Empty and null ids are both treated as items never sent to the server.
            final Cursor cursor = this.provider.query(getAllItemsUri(), projection, "syncServerId='' or syncServerId is null", null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        SyncOperations operations = cursorReader.fromCursor(cursor);
                        items.add(operations);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }

        return items;
    }

    /**
     * Set dirty bit for SyncOperations.
     * @param operations local entity
     * @param bit bit to set
     */
    public void setDirtyBit(SyncOperations operations, int bit) {
        AppLog.logError(this, TAG, "setDirtyBit " + bit);

        int flags = operations.getFlags();

        // quick return, if the bit is already set
        if ((bit & flags) != 0) {
            return;
        }

        // The early return ensures none of these bits are set, so XOR sets them all. Example:
        // flags 4 and bit 1 give 5.
        flags ^= bit;

        try {
            ContentValues values = new ContentValues();
            values.put("dirty", flags);

            // The write goes straight to the provider, outside the pending batch.
            this.provider.update(getItemUri(operations.getKey()), values, null, null);
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }
    }

    /**
     * Clear dirty bit for SyncOperations
     * @param operations local entity
     * @param bit bit to clear
     */
    public void clearDirtyBit(SyncOperations operations, int bit) {

        AppLog.logTraceMessage(this, TAG, "clearDirtyBit " + bit);

        int flags = operations.getFlags();

        // quick return, if the bit is not set
        if ((bit & flags) == 0) {
            return;
        }

        flags = AppHelpers.clearBits(flags, bit);

        try {

            ContentValues values = new ContentValues();
            values.put("dirty", flags);

            // Like setDirtyBit, this bypasses the pending batch and takes effect at once.
            this.provider.update(getItemUri(operations.getKey()), values, null, null);
        } catch (RemoteException e) {
            AppLog.logInfo(this, TAG, "RemoteException", e);
        }
    }

    /**
     * Updates the parent of orphan attachments
     * @param parentServerId server id of the parent
     * @param parentLocalId local id of the parent
     */
    public int updateOrphanAttachment(String parentServerId, String parentLocalId) {
        final AttachmentTable dao = ServiceLocator.get(AttachmentTable.class);
        // The return value is the number of attachment rows that got this parent.
        int updatedRows = dao.updateWhere(new AttachmentParentUpdate(parentServerId, parentLocalId));

        AppLog.logError(
                this,
                TAG,
                "updateOrphanAttachment parentServerId " + parentServerId + " parentLocalId " + parentLocalId + " updatedRows " +
                        updatedRows);
        return updatedRows;
    }

    /**
     * Return URI for a specific Item database entry
     *
     * @param operationsId local id of the entry
     * @return the entry URI
     */
    public final Uri getItemUri(String operationsId) {
        return AppHelpers.buildSyncUri(uri, Long.parseLong(operationsId), true);
    }

    /**
     * Return URI for all Item database entries
     *
     * @return the table URI
     */
    public final Uri getAllItemsUri() {
        // An id of -1 selects the whole table rather than one row.
        return AppHelpers.buildSyncUri(uri, -1, true);
    }

}
