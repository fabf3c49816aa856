package app.exchange.service;

import ews.core.EwsService;
import ews.core.Schema;
import ews.core.service.item.Item;
import ews.property.FolderId;

public interface ItemFactory<T extends Item> {
   boolean isSearchable();

   FolderId getPropertySet();

   T create(String serverId, EwsService service);

   Schema getSchema();
}
