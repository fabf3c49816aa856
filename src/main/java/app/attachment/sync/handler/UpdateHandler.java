/*
 * Reconciles the stored attachments of one parent item with the list the server now reports.
 * handle loads the stored rows for the parent server id, converts the server list to entities, and
 * sorts the differences into delete, add and update lists by matching parent server id and server
 * id. Deletes run first and remove each file and row. Adds and updates then need the parent's
 * local row id, looked up through the DAO; when no parent row is found they are skipped and a log
 * line is written. updateAttachment writes the chosen columns of one row and notifies the table.
 */
package app.attachment.sync.handler;

import microsoft.exchange.webservices.data.core.service.item.Item;
import android.content.ContentProviderResult;
import android.content.ContentValues;

import app.analytics.AppUtils;
import app.attachment3.AttachmentDownloader;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentByIdFilter;
import app.attachment.db.filter.AttachmentsByParentServerIdFilter;
import app.attachment.db.select.AttachmentByIdSelection;
import app.attachment.sync.AttachmentRemover;
import app.attachment.sync.UiAttachment;
import app.dao.BaseDao;
import app.dao.query.EntityQuery;
import app.gcs2.AppLog;
import app.io.FileStorage;
import app.sync.SyncServerRecord;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;


import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateHandler<EE extends ExchangeEntity> extends OperationHandler<EE>
{
    /**
     * Handed to the AttachmentRemover, which reports every removed attachment to it.
     */
    public final AttachmentDownloader notifier;

    public UpdateHandler(Item task, List<UiAttachment> attachment, AttachmentDownloader notifier)
    {
        super(task,attachment);
        this.notifier = notifier;
    }

    @Override
    public void handle(ContentProviderResult result, AttachmentTable database,
            FileStorage fileStore, BaseDao<EE> store)
    {
        AppLog.logErrorMessage(UpdateHandler.this, "sync-attachments", "Handling Update Operation");
        // The remover bundles the table, DAO, storage and notifier, and the rest of handle reaches
        // all of them through it.
        AttachmentRemover<EE> remover = new AttachmentRemover<>(database, store, fileStore, notifier);
        ArrayList<AttachmentEntity> opAdd = new ArrayList<>();
        ArrayList<AttachmentEntity> opDelete = new ArrayList<>();
        ArrayList<AttachmentEntity> opUpdate = new ArrayList<>();

        List<UiAttachment> serverList = attachments;
        List<AttachmentEntity> dbEntities = remover.database.query(new AttachmentsByParentServerIdFilter(parentServerId), remover.database.mapper);
        // The -1 parent local id is only a placeholder. Each entity that is later added or updated
        // gets the real parent id once the parent row is found.
        List<AttachmentEntity> serverEntities = AppUtils.toAttachmentEntities(serverList, -1);

        opAdd.clear();
        opDelete.clear();
        opUpdate.clear();

        /**
         *  Stored attachments with server ids start on the delete list; the ones still
         *  present on the server are taken off it below
         */
        for (AttachmentEntity dbEntity : dbEntities)
        {
            boolean delete = false;

            // A stored row is a delete candidate only when both of its ids are set,
            // isAttachedToServer() returns false, and its serverId does not start with
            // FAKE_SERVER_ID. For example, serverId FAKE_SERVER_ID7 makes delete false. Rows left
            // out here can never be matched in the next loop, so a server attachment whose only
            // stored copy was left out goes onto opAdd.
            if (dbEntity.serverId != null &&
                    dbEntity.parentServerId != null &&
                    dbEntity.isAttachedToServer() == false)
            {
                delete = (dbEntity.serverId != null && dbEntity.serverId.startsWith("FAKE_SERVER_ID")) == false;
            }

            if (delete == true)
            {
                opDelete.add(dbEntity);
            }
        }

        /**
         * Isolate any differences or additions on the server side
         */
        for (AttachmentEntity entity : serverEntities)
        {
            AttachmentEntity attachmentDb = null;

            // Matching calls equals on the server entity's parentServerId and serverId, so both
            // must be non-null or this throws.
            for (AttachmentEntity itemDbDelete : opDelete)
            {
                if (entity.parentServerId.equals(itemDbDelete.parentServerId) &&
                        entity.serverId.equals(itemDbDelete.serverId))
                {
                    attachmentDb = itemDbDelete;
                    break;
                }
            }

            // No stored candidate matched, so the server attachment is treated as new.
            if (attachmentDb == null)
            {
                opAdd.add(entity);
            }
            else
            {
                // Taking the match off opDelete leaves only stored rows the server no longer
                // lists. For example, with stored A and B and server B and C, the result is
                // opDelete A and opAdd C, and B is compared field by field.
                opDelete.remove(attachmentDb);

                // Any single differing field marks the pair as changed. StringUtils.equals treats
                // two nulls as equal, so null against null is no difference. A pair with no
                // difference produces no operation at all.
                boolean differences =
                        StringUtils.equals(entity.name, attachmentDb.name) == false ||
                                (entity.size != attachmentDb.size) ||
                                StringUtils.equals(entity.contentId, attachmentDb.contentId) == false ||
                                StringUtils.equals(entity.contentType, attachmentDb.contentType) == false ||
                                StringUtils.equals(entity.contentLocation, attachmentDb.contentLocation) == false ||
                                (entity.inline != attachmentDb.inline) ||
                                (entity.lastModifiedDate != attachmentDb.lastModifiedDate);

                if (differences)
                {
                    /** Reuse the row id of the stored attachment */
                    entity.rowId = attachmentDb.rowId;

                    // The copied rowId is what the update pass below uses to re-read the stored
                    // row.
                    opUpdate.add(entity);
                }
            }
        }

        /**
         * Check for differences to work with
         */
        boolean differences =
                !opAdd.isEmpty() ||
                        !opDelete.isEmpty() ||
                        !opUpdate.isEmpty();

        // When all three lists are empty, nothing is written and only a warning is logged.
        if (differences)
        {
            /**
             * Delete the stored attachments that are gone from the server
             */
            AppLog.logErrorFormat(remover, "sync-attachments", "applyAttachmentsDelete operations:%d", opDelete.size());
            for (AttachmentEntity attachment : opDelete)
            {
                // The row is re-read by rowId just before removal, and a row that is already gone
                // is skipped. The file and notifier step runs before the row delete.
                List<AttachmentEntity> entities = remover.database.query(new AttachmentByIdFilter(attachment.rowId), remover.entityBuilder);
                if (!entities.isEmpty())
                {
                    remover.removeAttachment(entities.get(0));
                    remover.database.deleteWhere(new AttachmentByIdSelection(attachment));
                }
            }

            // Deletes need no parent row, but adds and updates do, so the parent lookup happens
            // only when one of those lists is non-empty.
            if (opUpdate.isEmpty() == false ||
                    opAdd.isEmpty() == false)
            {
                /**
                 * look up local id for parent because we have differences to add or update
                 */
                long parentLocalId = -1;

                // Finds the parent by its server id in the DAO's own table and takes the first
                // match's rowId. If there is no match, the id stays -1.
                List<EE> parents = remover.store.query(new SyncServerRecord(remover.store.getTableName(), parentServerId), remover.store.mapper);
                if (!parents.isEmpty())
                {
                    parentLocalId = parents.get(0).rowId;
                }

                // Without a parent row, neither updates nor adds are written, while the deletes
                // above have already run.
                if (parentLocalId != -1)
                {
                    AppLog.logErrorFormat(remover, "sync-attachments", "applyAttachmentUpdate operations:%d", opUpdate.size());
                    for (AttachmentEntity bbAttachment : opUpdate)
                    {
                        // Reads the full stored row so the server version can be compared against
                        // it field by field.
                        List<AttachmentEntity> entities = remover.database.query(new AttachmentByIdFilter(bbAttachment.rowId), remover.database.mapper);

                        if (!entities.isEmpty())
                        {
                            AttachmentEntity originalAttachment =  entities.get(0);
                            // A pure content id change has both sides inline and only contentId
                            // differing. For example, logo.png, size 1024 and same date with
                            // contentId a changed to b writes only content_id and keeps the
                            // downloaded file.
                            boolean bContentIdChangeDetected = originalAttachment.inline && bbAttachment.inline &&
                                    (StringUtils.equals(bbAttachment.name, originalAttachment.name)) &&
                                    (bbAttachment.size == originalAttachment.size) &&
                                    (!StringUtils.equals(bbAttachment.contentId, originalAttachment.contentId)) &&
                                    (StringUtils.equals(bbAttachment.contentType, originalAttachment.contentType)) &&
                                    (StringUtils.equals(bbAttachment.contentLocation, originalAttachment.contentLocation)) &&
                                    (bbAttachment.lastModifiedDate == originalAttachment.lastModifiedDate);

                            if (bContentIdChangeDetected)
                            {
                                AppLog.logErrorWithTag(remover, "sync-attachments","detected content id change, updating database entry");

                                bbAttachment.parentLocalId = parentLocalId;
                                ContentValues values = new ContentValues();
                                values.put("content_id", bbAttachment.contentId);
                                updateAttachment(remover.database, bbAttachment, values);
                            }
                            else
                            {
                                // A pure inline flag change has the stored row not inline and the
                                // server row inline, with every other field equal except
                                // lastModifiedDate, which must differ. Only is_inline and
                                // last_modified_date are written.
                                boolean bInlineFlagChangeDetected = !originalAttachment.inline && bbAttachment.inline &&
                                        (StringUtils.equals(bbAttachment.name, originalAttachment.name)) &&
                                        (bbAttachment.size == originalAttachment.size) &&
                                        (StringUtils.equals(bbAttachment.contentId, originalAttachment.contentId)) &&
                                        (StringUtils.equals(bbAttachment.contentType, originalAttachment.contentType)) &&
                                        (StringUtils.equals(bbAttachment.contentLocation, originalAttachment.contentLocation)) &&
                                        (bbAttachment.lastModifiedDate != originalAttachment.lastModifiedDate);

                                if (bInlineFlagChangeDetected)
                                {
                                    AppLog.logErrorWithTag(remover, "sync-attachments", "detected inline flag change, updating database entry");

                                    bbAttachment.parentLocalId = parentLocalId;
                                    ContentValues values = new ContentValues();
                                    values.put("is_inline", Boolean.valueOf(bbAttachment.inline));
                                    values.put("last_modified_date", Long.valueOf(bbAttachment.lastModifiedDate));
                                    updateAttachment(remover.database, bbAttachment, values);
                                }
                                else
                                {
                                    // Any other change rewrites every column. For a stored inline
                                    // attachment, its file is removed first and download_location
                                    // is set to null, so the row no longer points at a deleted
                                    // file.
                                    if (originalAttachment.inline)
                                    {
                                        // remove file from disk
                                        remover.removeAttachment(originalAttachment);

                                        bbAttachment.parentLocalId = parentLocalId;
                                        ContentValues values = new ContentValues();
                                        values.put("parent_local_id", Long.valueOf(bbAttachment.parentLocalId));
                                        values.put("parent_server_id", bbAttachment.parentServerId);
                                        values.put("name", bbAttachment.name);
                                        values.put("size", Long.valueOf(bbAttachment.size));
                                        values.put("content_id", bbAttachment.contentId);
                                        values.put("content_type", bbAttachment.contentType);
                                        values.put("content_location", bbAttachment.contentLocation);
                                        values.put("is_inline", Boolean.valueOf(bbAttachment.inline));
                                        values.put("last_modified_date", Long.valueOf(bbAttachment.lastModifiedDate));
                                        values.put("download_location", (String) null);
                                        values.put("deleted", Boolean.valueOf(bbAttachment.deleted));
                                        updateAttachment(remover.database, bbAttachment, values);
                                    }
                                    else
                                    {
                                        // A non-inline attachment gets the same columns except
                                        // download_location, which is left as stored along with
                                        // its file.
                                        bbAttachment.parentLocalId = parentLocalId;
                                        ContentValues values = new ContentValues();
                                        values.put("parent_local_id", Long.valueOf(bbAttachment.parentLocalId));
                                        values.put("parent_server_id", bbAttachment.parentServerId);
                                        values.put("name", bbAttachment.name);
                                        values.put("size", Long.valueOf(bbAttachment.size));
                                        values.put("content_id", bbAttachment.contentId);
                                        values.put("content_type", bbAttachment.contentType);
                                        values.put("content_location", bbAttachment.contentLocation);
                                        values.put("is_inline", Boolean.valueOf(bbAttachment.inline));
                                        values.put("last_modified_date", Long.valueOf(bbAttachment.lastModifiedDate));
                                        values.put("deleted", Boolean.valueOf(bbAttachment.deleted));
                                        updateAttachment(remover.database, bbAttachment, values);
                                    }

                                }
                            }
                        }
                    }

                    AppLog.logErrorFormat(remover, "sync-attachments", "applyAttachmentAdd operations:%d", opAdd.size());

                    // Each new attachment gets the real parent local id in place of the -1
                    // placeholder, and then all are written in one updateAll call.
                    if (opAdd.isEmpty() == false)
                    {
                        for (AttachmentEntity bbAttachment : opAdd)
                        {
                            bbAttachment.parentLocalId = parentLocalId;
                        }

                        remover.database.updateAll(opAdd,5);
                    }
                }
                else
                {
                    AppLog.logInfoMessage(remover, "sync-attachments", "Cant find local id of parent");
                }
            }
        }
        else
        {
            // Reached only when the server list and the stored rows already agree.
            AppLog.logWarningMessage(remover, "sync-attachments", "No attachment changes");
        }
    }

    /**
     * Writes the given columns of the attachment's row in one transaction and
     * notifies about the change when a row was updated
     */
    private static void updateAttachment(AttachmentTable table, AttachmentEntity attachment, ContentValues values)
    {
        // The EntityQuery built from the attachment supplies the table, where clause and arguments
        // for the update. Its entity is kept so the change can be announced afterwards.
        EntityQuery update = new EntityQuery("Attachments", attachment);
        ExchangeEntity changed = update.entity;
        // setTransactionSuccessful is called only after update returns. If update throws,
        // endTransaction still runs and the exception propagates before count is read.
        table.database.beginTransaction();
        int count;
        try
        {
            count = table.database.update(update.table, values, update.whereClause, update.whereArgs);
            table.database.setTransactionSuccessful();
        }
        finally
        {
            table.database.endTransaction();
        }
        // A count of 0 means no row matched, so no change notification is sent.
        if (count > 0)
        {
            table.notifyChanged(changed);
        }
    }
}
