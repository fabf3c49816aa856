/*
 * Sends note changes to Exchange, where notes are EmailMessage objects tagged with the sticky-note
 * item class. prepare opens a tracker from the local item, then sends the server item with
 * AutoResolve. It reloads and returns the item only when the tracker reports closed. create saves
 * a new tagged message into the given folder, and update removes the server item rather than
 * changing it.
 */
package app.sync.ews;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import app.exchange.service.FolderOperations;
import app.exchange.service.ResourceTracker;
import app.exchange.service.SyncOperations;
import app.exchange.service.SyncState;


public final class NoteSyncHandler implements FolderOperations {
    public static final PropertySet itemProperties = new PropertySet(BasePropertySet.IdOnly, new PropertyDefinitionBase[]{ItemSchema.Id,
            ItemSchema.Subject, ItemSchema.Body, ItemSchema.Categories,
            ItemSchema.DateTimeCreated, ItemSchema.LastModifiedTime, ItemSchema.ParentFolderId, ItemSchema.Attachments,
            ItemSchema.ItemClass});

    /**
     * MoveToDeletedItems sends deleted notes to the mailbox's Deleted Items folder instead of
     * purging them.
     */
    public static final DeleteMode deleteMode = DeleteMode.MoveToDeletedItems;

    @Override
    public SyncState prepare(Item ewsItem, SyncOperations localItem) throws Exception {
        final SyncState result = new SyncState();
        // The tracker closes when the try block ends, after the update and any reload.
        try (ResourceTracker local = localItem.toSummary(ewsItem)) {
            ewsItem.update(ConflictResolutionMode.AutoResolve);
            // Only in this case is the item reloaded with itemProperties and put in result.item;
            // otherwise result.item keeps SyncState's default.
            if (local.closed) {
                ewsItem.load(itemProperties);
                result.item = ewsItem;
            }
            return result;
        }
    }

    @Override
    public Item create(ExchangeService ewsFolder, SyncOperations local, FolderId parentFolder) throws Exception {
        final EmailMessage ewsItem = new EmailMessage(ewsFolder);
        ewsItem.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.ItemClass, "IPM.StickyNote");
        // The new item goes through local.setRead with false before its first save, so that
        // setting is sent with the create.
        local.setRead(ewsItem, false);
        // Saved with SaveOnly.
        ewsItem.save(parentFolder);
        return ewsItem;
    }

    @Override
    public Item update(Item ewsItem, SyncOperations local) throws Exception {
        // The note is moved to Deleted Items, and null is returned, so the caller gets no item
        // back.
        ewsItem.delete(deleteMode);
        return null;
    }
}
