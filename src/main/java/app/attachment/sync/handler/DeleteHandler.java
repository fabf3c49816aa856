/*
 * Clears every stored attachment of one parent item, found by the parent's server id. handle first
 * reads the matching rows, deletes each downloaded file and passes each entity to the downloader's
 * isDownloading. It then removes all those rows with one deleteWhere on the same parent server id.
 * No attachment list is needed, so the handler is built from the server id alone.
 */
package app.attachment.sync.handler;

import android.content.ContentProviderResult;
import android.net.Uri;

import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsByParentServerIdFilter;
import app.attachment.db.select.AttachmentsByParentServerIdSelection;
import app.dao.BaseDao;
import app.gcs2.AppLog;
import app.io.FileStorage;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;

import java.util.List;

public class DeleteHandler<EE extends ExchangeEntity> extends OperationHandler<EE>
{
    public final AttachmentDownloader notifier;

    public DeleteHandler(String parentServerId, AttachmentDownloader notifier)
    {
        // Uses the base constructor that takes the server id directly, so the attachments field
        // ends up null.
        super(parentServerId,null);
        this.notifier = notifier;
    }

    @Override
    public void handle(ContentProviderResult result, AttachmentTable database,
            FileStorage fileStore, BaseDao<EE> store)
    {
        AppLog.logErrorMessage(DeleteHandler.this, "sync-attachments", "Handling Delete Operation");

        AttachmentsByParentServerIdFilter filter = new AttachmentsByParentServerIdFilter(parentServerId);
        List<AttachmentEntity> attachments = database.query(filter,database.mapper);
        for (AttachmentEntity entity : attachments) {
            // A row without a download location skips the file delete but is still reported to the
            // notifier.
            if (entity.downloadLocation != null) {
                fileStore.delete(Uri.parse(entity.downloadLocation));
            }
            notifier.isDownloading(new AttachmentInfo(entity));
        }

        AppLog.logErrorFormat(DeleteHandler.this, "sync-attachments", "Delete all attachments from parent %s", AppLog.describe(parentServerId));
        // Rows are deleted only after the loop because their download locations are read from
        // them; deleting first would leave the files on disk.
        AttachmentsByParentServerIdSelection selection = new AttachmentsByParentServerIdSelection(parentServerId);
        database.deleteWhere(selection);
    }
}
