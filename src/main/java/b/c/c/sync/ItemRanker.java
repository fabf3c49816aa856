/*
 * Produces a Ranking for a list of launcher items. Items whose package and type pair appear in a
 * fixed table come first, in table order. Unknown native items follow in input order, and unknown
 * web items come last, also in input order. createRanker builds the whole ordering up front, and
 * the returned Ranking only looks up positions. The counters are instance state, so each call
 * overwrites what the previous call left.
 */
package b.c.c.sync;

import app.launcher.section.ComponentKey;
import app.launcher.section.LauncherItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ItemRanker implements RankerFactory {

    // Fixed positions for known package and item type pairs
    public static final Map<ComponentKey, Integer> ORDER_BY_PACKAGE = new HashMap<ComponentKey, Integer>() {
        {
            put(new ComponentKey("com.solmetro.gcs", 1), 1);
            put(new ComponentKey("com.garrobex.gd.tasks", 1), 2);
            put(new ComponentKey("com.garrobex.gd.notes", 1), 3);
            put(new ComponentKey("com.solmetro.gcs", 3), 4);
            put(new ComponentKey("com.solmetro.gcs.g3.enterprise", 1), 5);
            put(new ComponentKey("com.garrobex.gd.tasks.enterprise", 1), 6);
            put(new ComponentKey("com.garrobex.gd.notes.enterprise", 1), 7);
            put(new ComponentKey("com.solmetro.gcs.g3.enterprise", 3), 8);
            put(new ComponentKey("com.solmetro.eagoodconnect", 0), 9);
            put(new ComponentKey("com.solmetro.goodconnect", 0), 10);
            put(new ComponentKey("com.solmetro.goodconnect2.enterprise", 0), 11);
            put(new ComponentKey("com.solmetro.goodaccess.enterprise", 1), 12);
            put(new ComponentKey("com.solmetro.gdgma", 1), 13);
            put(new ComponentKey("com.solmetro.launcher.internal", 6), 14);
            put(new ComponentKey("com.solmetro.gdgma", 3), 15);
            put(new ComponentKey("com.solmetro.goodaccess.enterprise", 3), 16);
            put(new ComponentKey("com.solmetro.gcs", 2), 17);
            put(new ComponentKey("com.garrobex.gd.tasks", 2), 18);
            put(new ComponentKey("com.garrobex.gd.notes", 2), 19);
            put(new ComponentKey("com.solmetro.gcs.g3.enterprise", 2), 20);
            put(new ComponentKey("com.garrobex.gd.tasks.enterprise", 2), 21);
            put(new ComponentKey("com.garrobex.gd.notes.enterprise", 2), 22);
            put(new ComponentKey("com.solmetro.gdgma", 2), 23);
            put(new ComponentKey("com.solmetro.goodaccess.enterprise", 2), 24);
            put(new ComponentKey("com.solmetro.android.gdagent", 0), 25);
            put(new ComponentKey("com.solmetro.goodshare", 0), 26);
            put(new ComponentKey("com.solmetro.goodshare.enterprise", 0), 27);
            put(new ComponentKey("com.solmetro.watchdox", 0), 28);
            put(new ComponentKey("com.solmetro.watchdox.enterprise", 0), 29);
            put(new ComponentKey("com.rim.mobilefusion.client", 1), 30);
            put(new ComponentKey("com.rim.mobilefusion.client.dev", 1), 31);
            put(new ComponentKey("com.garrobex.protect", 1), 32);
            put(new ComponentKey("com.garrobex.protect.enterprise", 1), 33);
        }
    };

    /**
     * These counters are fields and are reset at the start of each call. The web counter starts
     * after the last value the native counter can reach, so web items always follow native items.
     */
    public int nextWebIndex = 1000;
    public int nextNativeIndex = 500;

    @Override
    public Ranking createRanker(List<LauncherItem> items) {
        nextNativeIndex = 500;
        // Web numbering starts past the highest native number. With 600 items, native indices run
        // from 500 to 1099, so web starts at 1100; with 3 items it stays at 1000.
        nextWebIndex = Math.max(1000, nextNativeIndex + items.size());
        TreeMap<Integer, List<LauncherItem>> buckets = new TreeMap<>();
        for (LauncherItem item : items) {
            // ComponentKey equality ignores provider, so this two-argument key matches table
            // entries by package name and type alone.
            ComponentKey currentKey = new ComponentKey(item.packageName, item.getType());
            Integer priority;
            if (ORDER_BY_PACKAGE.containsKey(currentKey)) {
                priority = ORDER_BY_PACKAGE.get(currentKey);
            } else {
                // Unknown web apps are placed after unknown native apps
                if (item.packageName.toLowerCase().startsWith("webapp:".toLowerCase())) {
                    priority = nextWebIndex++;
                } else {
                    priority = nextNativeIndex++;
                }
            }
            List<LauncherItem> currentBucket;
            // Table positions can be shared, so two items with the same package and type land in
            // one bucket and keep their input order.
            if (buckets.containsKey(priority)) {
                currentBucket = buckets.get(priority);
            } else {
                currentBucket = new ArrayList<>();
            }
            currentBucket.add(item);
            buckets.put(priority, currentBucket);
        }
        // TreeMap values come in ascending key order, so flattening yields table positions 1 to
        // 33, then 500 upward, then 1000 upward. Example: native X, web Y and table item Z at
        // position 3 become Z, X, Y.
        Collection<List<LauncherItem>> bucketLists = buckets.values();
        final List<LauncherItem> orderedView = new ArrayList<>();
        for (List<LauncherItem> bucket : bucketLists) {
            for (LauncherItem entry : bucket) {
                orderedView.add(entry);
            }
        }
        return new Ranking() {
            @Override
            public Integer rankOf(LauncherItem item) {
                // Returns the index of the first element equal to item by LauncherItem.equals, or
                // -1 when none is equal, so unranked items sort before ranked ones under
                // RankComparator.
                return orderedView.indexOf(item);
            }
        };
    }
}
