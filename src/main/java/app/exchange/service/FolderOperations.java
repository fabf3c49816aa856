/*
 * Declares the item operations a folder type supplies: prepare builds a SyncState from an item,
 * create makes a new item and update changes one, each using SyncOperations.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.FolderId;

public interface FolderOperations {
   Item update(Item item, SyncOperations syncOperations) throws Exception;

   Item create(ExchangeService service, SyncOperations syncOperations, FolderId propertySet) throws Exception;

   SyncState prepare(Item item, SyncOperations syncOperations) throws Exception;
}
