/*
 * Deletes an attachment on the Exchange server and, once the server confirms, removes its
 * downloaded file and its local table row. Collaborators other than the connection and the item
 * store come from the ServiceLocator at construction.
 */
package app.sync.attachments;

import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import android.net.Uri;

import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.attachment.db.select.AttachmentByParentAndServerIdSelection;
import network.logging.ConnectionMonitor;
import app.exchange.service.EwsConnection;
import app.io.FileStorage;
import app.sync4.ItemSyncer;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.garrobex.attachment.AttachmentEntity;


import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

public class AttachmentDeleter extends ConnectedTask {

    public final EwsConnection database;
    public final ItemSyncer<?> itemStore;
    public final AttachmentDownloader messageBus;
    public final AttachmentTable eventBus;
    public final FileStorage fileStore;

    public AttachmentDeleter(final ConnectionMonitor connection,
                             final ItemSyncer itemStore,
                             final EwsConnection database) {

        super(connection);

        this.itemStore = itemStore;
        this.database = database;
        // These lookups run in the constructor, so the types must be registered with the
        // ServiceLocator before an instance is created.
        eventBus = ServiceLocator.get(AttachmentTable.class);
        fileStore = ServiceLocator.get(FileStorage.class);
        messageBus = ServiceLocator.get(AttachmentDownloader.class);
    }

    /**
     * Local cleanup runs only when the server call reports ServiceResult.Success. On any other outcome the row
     * and the file stay in place.
     */
    public final void deleteAttachment(AttachmentEntity att) throws Exception {
        // Exceptions from binding, loading or deleting propagate to the caller before any local
        // cleanup.
        final EwsConnection ews = database;
        final String parentServerId = att.parentServerId;
        final String serverId = att.serverId;
        // Binds the parent item by its server id using the connection's service.
        final Item parentItem = ews.accountProvider.create(parentServerId, ews.sessionHolder.service);
        // The attachment with this id is taken from the parent's attachment list; one the server
        // no longer lists counts as not deleted.
        parentItem.load(new PropertySet(ItemSchema.Attachments));
        Attachment attachment = null;
        // Every candidate is checked, so if several share the id the last one wins.
        for (Attachment candidate : parentItem.getAttachments()) {
            if (serverId.equals(candidate.getId())) {
                attachment = candidate;
            }
        }
        // The && skips the server call entirely when no attachment matched, leaving deleted false.
        final boolean deleted = attachment != null
                && ews.sessionHolder.service.deleteAttachments(Collections.singletonList(attachment)).getOverallResult() == ServiceResult.Success;
        AppLog.logErrorWithTag(this, "sync-attachments", "Attachment deleted? " + deleted);
        if (deleted) {
            messageBus.isDownloading(new AttachmentInfo(att));
            // The file is removed only when the download location is not empty. The row is
            // deleted regardless.
            if (StringUtils.isNotEmpty(att.downloadLocation)) {
                fileStore.delete(Uri.parse(att.downloadLocation));
            }
            // The row is selected by parent server id and attachment server id together.
            eventBus.deleteWhere(new AttachmentByParentAndServerIdSelection(att.parentServerId, att.serverId));
        }
    }
}
