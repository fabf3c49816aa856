package app.exchange.service;

import ews.core.EwsService;
import ews.core.service.item.Item;
import ews.property.FolderId;

public interface FolderOperations {
   Item update(Item item, SyncOperations syncOperations) throws Exception;

   Item create(EwsService service, SyncOperations syncOperations, FolderId propertySet) throws Exception;

   SyncState prepare(Item item, SyncOperations syncOperations) throws Exception;
}
