/*
 * Writes server attachment data into the local attachment table. The table and file storage come
 * from ServiceLocator when the object is built. The entity DAO is passed in and can be replaced
 * later through the public store field. pending is a list of operation handlers open to callers.
 */
package app.attachment.sync;

import app.attachment.db.AttachmentTable;
import app.attachment.db.update.AttachmentUpdate;
import app.attachment.sync.handler.OperationHandler;
import app.dao.BaseDao;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;

import com.garrobex.repository.ExchangeEntity;

import java.util.ArrayList;
import java.util.List;

public class AttachmentQueue<EE extends ExchangeEntity>
{
    public final AttachmentTable database;
    public BaseDao<EE> store;
    public final FileStorage fileStore;
    public List<OperationHandler<EE>> pending = new ArrayList<OperationHandler<EE>>();

    public AttachmentQueue(BaseDao<EE> store)
    {
        this.store = store;
        database = ServiceLocator.get(AttachmentTable.class);
        fileStore = ServiceLocator.get(FileStorage.class);
    }

    /**
     * Copies the nine fields of serverAttachment into one AttachmentValues and passes it, together
     * with i, to updateWhere as a single AttachmentUpdate.
     */
    public void queueAttachment(long i, UiAttachment serverAttachment)
    {
        AttachmentUpdate.AttachmentValues v = new AttachmentUpdate.AttachmentValues(serverAttachment.serverId,serverAttachment.parentServerId,serverAttachment.name,serverAttachment.size,serverAttachment.contentId,serverAttachment.contentType,serverAttachment.contentLocation,serverAttachment.inline,serverAttachment.lastModifiedDate);
        database.updateWhere(new AttachmentUpdate(i, v));
    }
}
