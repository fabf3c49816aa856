/*
 * Copies attachment metadata from Exchange items into the local attachment table, one
 * AttachmentEntity row per attachment. syncAttachments walks the entity-to-item map and calls
 * syncEntry for each pair. A ServiceLocalException from one item is logged with that item's id,
 * when readable, and the loop moves on to the next item. The table comes from ServiceLocator at
 * construction, so it must be registered before an AttachmentSyncer is created.
 */
package app.attachment4;

import app.analytics.AppUtils;
import app.attachment.db.AttachmentTable;
import app.attachment.sync.SyncEntityQuery;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.prefs.PrefsStore;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;

import java.util.Map;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;

public class AttachmentSyncer {
    public final AttachmentTable database;
    public final SyncEntityQuery attachmentStore;
    public final PrefsStore settings;

    public AttachmentSyncer(final SyncEntityQuery attachmentStore, final PrefsStore settings) {
        this.attachmentStore = attachmentStore;
        this.settings = settings;
        this.database = ServiceLocator.get(AttachmentTable.class);
    }

    public final void syncAttachments(final Map<ExchangeEntity, Item> itemEntities) {
        for (final Map.Entry<ExchangeEntity, Item> curr : itemEntities.entrySet()) {
            try {
                syncEntry(curr);
            } catch (ServiceLocalException e) {
                final Item item = curr.getValue();
                String itemId = null;
                try {
                    // Reading the id can throw as well; that exception is swallowed so the log
                    // line still appears, with a null id.
                    itemId = item.getId().getUniqueId();
                } catch (ServiceLocalException squashed) {
                    // Squashed
                }
                AppLog.logVerboseMessage(this, "sync-attachments", "Can't retrieve attachments value. ItemId: " + AppLog.describe(itemId));
            }
        }
    }

    /**
     * Rows are inserted one at a time, so if a getter throws partway through, the attachments
     * already inserted for that item stay in the table. A null collection or a count of zero
     * inserts nothing.
     */
    public final void syncEntry(final Map.Entry<ExchangeEntity, Item> curr) throws ServiceLocalException {
        final ExchangeEntity entity = curr.getKey();
        final Item item = curr.getValue();

        final AttachmentCollection attachments = item.getAttachments();
        if (attachments != null && attachments.getCount() > 0) {
            for (final Attachment exchangeAttachment : attachments) {
                final AttachmentEntity i_entity = new AttachmentEntity(exchangeAttachment.getId());
                // Links the row to the local entity by its rowId, while parentServerId comes from
                // the attachment owner's id.
                i_entity.parentLocalId = entity.rowId;
                i_entity.parentServerId = exchangeAttachment.getOwner().getId().getUniqueId();
                i_entity.name = exchangeAttachment.getName();
                i_entity.size = exchangeAttachment.getSize();
                i_entity.contentId = exchangeAttachment.getContentId();
                i_entity.contentType = exchangeAttachment.getContentType();
                i_entity.contentLocation = exchangeAttachment.getContentLocation();
                i_entity.inline = exchangeAttachment.getIsInline();
                i_entity.lastModifiedDate = AppUtils.getLastModifiedTime(exchangeAttachment);

                database.insert(i_entity);
            }
        }
    }
}
