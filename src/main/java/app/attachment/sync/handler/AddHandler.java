/*
 * Stores the attachments of a newly added parent item. handle takes the parent's local row id from
 * the last path segment of the ContentProviderResult uri. It then converts the handler's
 * attachment list into entities tied to that id and writes them all to the attachment table in one
 * call.
 */
package app.attachment.sync.handler;

import microsoft.exchange.webservices.data.core.service.item.Item;
import android.content.ContentProviderResult;

import app.analytics.AppUtils;
import app.attachment.db.AttachmentTable;
import app.attachment.sync.UiAttachment;
import app.dao.BaseDao;
import app.gcs2.AppLog;
import app.io.FileStorage;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;


import java.util.List;

public class AddHandler<EE extends ExchangeEntity>  extends OperationHandler<EE>
{
    public AddHandler(Item task, List<UiAttachment> attachment)
    {
        super(task,attachment);
    }

    @Override
    public void handle(ContentProviderResult result, AttachmentTable database,
            FileStorage fileStore, BaseDao<EE> store)
    {
        AppLog.logErrorMessage(AddHandler.this, "sync-attachments", "Handling Add Operation");
        // The uri must end in a numeric id; otherwise parseLong throws and no attachments are
        // written.
        long parentLocalId = Long.parseLong(result.uri.getLastPathSegment());

        List<AttachmentEntity> entities = AppUtils.toAttachmentEntities(attachments, parentLocalId);

        database.updateAll(entities, 5);
    }
}
