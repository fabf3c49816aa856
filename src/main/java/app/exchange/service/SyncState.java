package app.exchange.service;

import ews.core.service.item.Item;
import ews.property.ItemId;

import java.util.HashMap;
import java.util.Map;

public class SyncState {
    public Map<Long, ItemId> itemCache = new HashMap<>();
    public Item item;
}
