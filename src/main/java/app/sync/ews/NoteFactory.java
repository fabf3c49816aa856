/*
 * Builds and describes note items for Exchange Web Services sync. create makes an EmailMessage
 * tagged with the sticky-note item class and carrying the given id. The other methods hand out one
 * shared notes folder id and one shared property set to load. isSearchable returns false, unlike
 * TaskFactory, so callers that branch on it handle notes differently from tasks.
 */
package app.sync.ews;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import app.exchange.service.ItemFactory;
import app.gcs2.AppLog;


public class NoteFactory implements ItemFactory {

    /**
     * The id-only base plus the listed note fields, built once and shared by every caller; the
     * list matches NoteSyncHandler.itemProperties.
     */
    public static final PropertySet itemProperties = new PropertySet(BasePropertySet.IdOnly, new PropertyDefinitionBase[]{ItemSchema.Id, ItemSchema.Subject,
            ItemSchema.Body, ItemSchema.Categories,
            ItemSchema.DateTimeCreated, ItemSchema.LastModifiedTime,
            ItemSchema.ParentFolderId, ItemSchema.Attachments,
            ItemSchema.ItemClass
    });
    public static final FolderId notesFolder = new FolderId(WellKnownFolderName.Notes);


    @Override
    public Item create(String displayName, ExchangeService folder) {
        // Stays null if the EmailMessage constructor throws. If a later step fails, the partly set
        // note is still returned.
        EmailMessage note = null;
        try {
            note = new EmailMessage(folder);
            note.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.ItemClass, "IPM.StickyNote");
            // Writing straight into the property bag map gives the new item displayName as its
            // ItemId.
            note.getPropertyBag().getProperties().put(ItemSchema.Id, new ItemId(displayName));
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers must cope with a null or partly set
            // item.
            AppLog.logInfoWithThrowable(this, "synk", "Can't create ews item.", e);
        }
        return note;
    }

    /**
     * Returns the well-known Notes folder id, the same instance on every call.
     */
    @Override
    public FolderId getPropertySet() {
        return notesFolder;
    }

    @Override
    public PropertySet getSchema() {
        return itemProperties;
    }

    @Override
    public boolean isSearchable() {
        return false;
    }
}
