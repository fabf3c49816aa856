/*
 * Base for queries that load locally synced entities. Subclasses supply loadEntities, and the
 * shared property set asks the server for item ids plus the HasAttachments and Attachments
 * properties.
 */
package app.attachment.sync;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import com.garrobex.repository.ExchangeEntity;


import java.util.List;

public abstract class SyncEntityQuery
{
    public static final PropertySet query = new PropertySet(BasePropertySet.IdOnly, ItemSchema.HasAttachments, ItemSchema.Attachments);

    public abstract List<ExchangeEntity> loadEntities();
}
