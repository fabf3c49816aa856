/*
 * Base for writers that apply one page of server changes through the held ItemSyncer and return
 * the provider's results.
 */
package app.flagged.batch;

import android.content.ContentProviderResult;

import app.sync4.ItemSyncer;

public abstract class ContentWriter {
    public final ItemSyncer<?> contentProviderAdapter;

    public ContentWriter(ItemSyncer<?> itemSyncer) {
        this.contentProviderAdapter = itemSyncer;
    }

    public abstract ContentProviderResult[] writeItems(ServerChanges.ChangesData data);
}
