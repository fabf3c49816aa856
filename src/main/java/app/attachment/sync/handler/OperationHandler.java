/*
 * Base of the attachment sync operations. Each handler holds the parent item's server id and,
 * where it needs one, the server's attachment list. It does its work in handle against the
 * attachment table, file storage and parent entity DAO. One constructor takes the server id
 * directly and leaves attachments null; the other reads the id from a service Item and keeps the
 * given list.
 */
package app.attachment.sync.handler;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import android.content.ContentProviderResult;

import app.attachment.db.AttachmentTable;
import app.attachment.sync.UiAttachment;
import app.dao.BaseDao;
import app.io.FileStorage;

import com.garrobex.repository.ExchangeEntity;


import java.util.List;

public abstract class OperationHandler<EE extends ExchangeEntity>
{
    public String parentServerId;
    public List<UiAttachment> attachments;

    public OperationHandler(String parentServerId, List<UiAttachment> attachments)
    {
        this.parentServerId = parentServerId;
        this.attachments = null;
    }

    public OperationHandler(Item task, List<UiAttachment> attachment)
    {
        try
        {
            // The handler is still built if this throws, because attachments is assigned after the
            // try either way.
            this.parentServerId = task.getId().getUniqueId();
        }
        catch (ServiceLocalException e)
        {
            // parentServerId stays unset when the item id cannot be read
        }

        this.attachments = attachment;
    }

    /**
     * Applies one operation. result is the provider result for the parent row, and AddHandler
     * reads the parent's local id from its uri.
     */
    public abstract void handle(ContentProviderResult result, AttachmentTable database, FileStorage fileStore, BaseDao<EE> store);
}
