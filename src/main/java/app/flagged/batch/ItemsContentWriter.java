/*
 * Writes one page of server changes as a single batch. It clears the pending operations, queues
 * deletes, then adds, then updates, and applies them all at once.
 */
package app.flagged.batch;

import android.content.ContentProviderResult;

import app.sync4.ItemSyncer;

public class ItemsContentWriter extends ContentWriter {

    public ItemsContentWriter(ItemSyncer<?> itemSyncer) {
        super(itemSyncer);
    }

    @Override
    public ContentProviderResult[] writeItems(ServerChanges.ChangesData changesData) {
        ItemSyncer itemSyncer = contentProviderAdapter;
        // Clearing first makes sure that operations queued before this call are never applied with
        // this page.
        itemSyncer.pendingOperations.clear();
        itemSyncer.batchDeleteItems(changesData.deletedItems);
        itemSyncer.batchAddItems(changesData.createdItems);
        itemSyncer.batchUpdateItems(changesData.updatedItems);
        return itemSyncer.applyPendingBatch();
    }
}
