/*
 * Mutable pair of an item and its file attachments keyed by Long, returned by
 * FolderOperations.prepare.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;

import java.util.HashMap;
import java.util.Map;

public class SyncState {
    public Map<Long, FileAttachment> itemCache = new HashMap<>();
    public Item item;
}
