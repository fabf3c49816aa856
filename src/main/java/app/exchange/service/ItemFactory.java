/*
 * Declares per-item-type hooks: searchability, a FolderId from getPropertySet, the PropertySet
 * schema, and creation of a typed item from a server id.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.FolderId;

public interface ItemFactory<T extends Item> {
   boolean isSearchable();

   FolderId getPropertySet();

   T create(String serverId, ExchangeService service);

   PropertySet getSchema();
}
