/*
 * Moves items that the server reports as created into the update list when a local row already
 * holds their server ID. It gathers the readable IDs, queries the content provider in chunks of at
 * most 100 with an IN clause on syncServerId, and collects the IDs that come back into a set. It
 * then walks createItems and moves each match. Both lists are changed in place; if any chunk query
 * throws RemoteException, neither list is touched.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ServiceId;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import app.gcs2.AppLog;
import app.sync4.ItemSyncer;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ExistingItemFilter {

    public final ItemSyncer<?> contentProviderAdapter;

    public ExistingItemFilter(ItemSyncer<?> itemSyncer) {
        this.contentProviderAdapter = itemSyncer;
    }

    public final void splitExisting(List<Item> createItems, List<Item> updateItems) throws ServiceLocalException {
        ItemSyncer<?> adapter = this.contentProviderAdapter;
        List<String> arrayList = new ArrayList<String>();

        for (Item item : createItems) {
            String serverId;
            try {
                // An item whose ID cannot be read is logged and left out of the query, so it stays
                // in createItems.
                serverId = item.getId().getUniqueId();
            } catch (Exception exception) {
                AppLog.logInfoWithThrowable(adapter, "items-sync", "databaseContains: Exception", exception);
                serverId = null;
            }
            // Null and empty IDs are skipped, so an empty list leaves ranges empty and no query is
            // run.
            if (!TextUtils.isEmpty(serverId)) arrayList.add(serverId);
        }

        // Split the server IDs into ranges of at most 100 for the IN queries
        int size = arrayList.size();
        List<Pair<Integer, Integer>> ranges = new ArrayList<Pair<Integer, Integer>>();
        // Ranges are half-open and do not overlap; for 250 IDs the loop yields (0,100), (100,200)
        // and (200,250), and for exactly 200 IDs it yields (0,100) and (100,200).
        if (size > 0) {
            int end = 100;
            if (size <= 100) {
                ranges.add(new Pair<Integer, Integer>(0, size));
            } else {
                int start = 0;
                while (end < size) {
                    ranges.add(new Pair<Integer, Integer>(start, end));
                    int next = end + 100;
                    // When the next step would reach or pass the end, the last range is cut at
                    // size and end = size stops the loop.
                    if (next >= size) {
                        ranges.add(new Pair<Integer, Integer>(end, size));
                        end = size;
                        continue;
                    }
                    start = end;
                    end = next;
                }
            }
        }

        Set<String> set = new HashSet<String>();
        for (Pair<Integer, Integer> range : ranges) {
            // subList is a view, so the quoted values are written back into arrayList; this is
            // harmless because each range is visited once.
            List<String> chunk = arrayList.subList(range.first, range.second);
            for (int i = 0; i < chunk.size(); i++) {
                // Single quotes are doubled and the whole value is wrapped in quotes, so O'x
                // becomes 'O''x' inside the SQL IN list.
                chunk.set(i, String.format("'%s'", chunk.get(i).replace("'", "''")));
            }
            String joined = TextUtils.join(",", chunk);
            // try-with-resources closes the cursor even when reading it throws; only column 0 of
            // each row is read into the set.
            try (Cursor cursor = adapter.provider.query(adapter.getAllItemsUri(), ItemSyncer.syncIdProjection,
                    String.format("%s IN (%s)", "syncServerId", joined), null, null)) {
                if (cursor != null) {
                    for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
                        set.add(cursor.getString(0));
                    }
                }
            } catch (RemoteException exception) {
                AppLog.logInfoWithThrowable(adapter, "items-sync", "databaseContains: Exception", exception);
                // One failed chunk drops every result, including those from chunks already read,
                // so a partial set is never used.
                set = null;
                break;
            }
        }

        if (set == null) {
            AppLog.logVerboseMessage(this, "items-sync", "could not query DB for existing server IDs");
        } else {
            // The walk goes from the last index down so that remove(n) shifts only entries already
            // checked; moved items are added to updateItems in reverse of their order in
            // createItems.
            int n = createItems.size() - 1;
            if (n >= 0) {
                do {
                    Item item = createItems.get(n);
                    ServiceId itemId = item.getId();
                    if (set.contains(itemId.getUniqueId())) {
                        createItems.remove(n);
                        updateItems.add(item);
                    }
                } while (--n >= 0);
            }
        }
    }
}
