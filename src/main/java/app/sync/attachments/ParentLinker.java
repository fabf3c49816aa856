/*
 * Links stale attachments to parent items that now have a server id. It reads each parent's row
 * from the item provider and passes that server id to the item store. It also removes an
 * attachment's downloaded file and table row on request.
 */
package app.sync.attachments;

import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import app.attachment.db.AttachmentTable;
import app.attachment.db.select.AttachmentByIdSelection;
import network.logging.ConnectionMonitor;
import app.exchange.service.EwsConnection;
import app.exchange.service.SyncOperations;
import app.io.FileStorage;
import app.sync4.ItemSyncer;
import ews.sync.UploadStatus;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.garrobex.attachment.AttachmentEntity;

import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ParentLinker extends ConnectedTask {

    public final EwsConnection database;
    public final ItemSyncer<?> itemStore;
    public final AttachmentTable eventBus;
    public final FileStorage fileStore;
    public HashMap<Long, UploadStatus> parentIdCache = null;

    public ParentLinker(final ConnectionMonitor connection,
                        final ItemSyncer itemStore,
                        final EwsConnection database) {

        super(connection);
        this.itemStore = itemStore;
        this.database = database;
        eventBus = ServiceLocator.get(AttachmentTable.class);
        fileStore = ServiceLocator.get(FileStorage.class);
    }

    public final void linkParentItems() {
        // Each stale attachment causes its own query, so attachments that share a parent query it
        // again.
        for (final AttachmentEntity att : itemStore.getStaleAttachments()) {
            final ItemSyncer<?> store = itemStore;
            final long parentLocalId = att.parentLocalId;
            AppLog.logVerboseWithTag(store, "items-sync", "getParentServerId");
            // Locale.US keeps the number in ASCII digits, and a long id needs no quoting.
            final String selection = String.format(Locale.US, "_id= %d", Long.valueOf(parentLocalId));
            SyncOperations parentItem = null;
            // The cursor is closed by try-with-resources, and only its first row is read.
            try (Cursor cursor = store.provider.query(store.getAllItemsUri(), store.projection, selection, null, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    parentItem = store.cursorReader.fromCursor(cursor);
                }
            } catch (RemoteException e) {
                AppLog.logErrorTagged("items-sync", "RemoteException", e);
            }
            final String parentServerId;
            if (parentItem != null) {
                parentServerId = parentItem.getServerId();
            } else {
                parentServerId = "";
            }
            // Parents that were not found or have no server id yet are skipped.
            if (StringUtils.isNotEmpty(parentServerId)) {
                AppLog.logVerboseWithTag(this, "items-sync", "Found new parent " + parentServerId);
                itemStore.updateOrphanAttachment(parentServerId, Long.toString(att.parentLocalId));
            }
        }
    }

    /**
     * Removes the attachment's downloaded file, only when a location is recorded, and then removes
     * its row by id in every case.
     */
    public final void notifyAttachmentAdded(final AttachmentEntity att) {
        if (StringUtils.isNotEmpty(att.downloadLocation)) {
            fileStore.delete(Uri.parse(att.downloadLocation));
        }
        eventBus.deleteWhere(new AttachmentByIdSelection(att));
    }
}
