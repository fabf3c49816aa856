/*
 * Collects one dated security report: a risk level and title per id, plus lists of named risk
 * items. putLevel records a level and keeps ids ordered from most to least severe, addItem groups
 * items under an id, and getItems reads them back.
 */
package app.bis.security.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RiskReport {

    public final Date date;
    public final String source;
    public final List<Integer> ids = new ArrayList<>();
    public final Map<Integer, RiskLevel> levels = new HashMap<>();
    public final Map<Integer, List<RiskItem>> items = new HashMap<>();
    public final Map<Integer, String> titles = new HashMap<>();

    public RiskReport(Date date, String source) {
        this.date = date;
        this.source = source;
    }

    /**
     * Re-sorts the whole id list on each call; Collections.sort is stable, so ids with equal
     * levels keep insertion order. Calling it twice with one id adds that id twice. Each stored
     * level must be non-null, because the comparator calls ordinal() on it.
     */
    public RiskReport putLevel(int id, RiskLevel level) {
        levels.put(id, level);
        ids.add(id);
        Collections.sort(ids, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                int id1 = (Integer) o;
                int id2 = (Integer) t1;

                // A higher ordinal sorts first: with id 1 at LOW (2) and id 2 at CRITICAL (5),
                // compare(1, 2) gives 3, so id 2 comes first.
                return levels.get(id2).ordinal() - levels.get(id1).ordinal();
            }
        });
        return this;
    }

    public RiskReport addItem(int id, String name, RiskLevel level) {
        List<RiskItem> entities = items.get(id);
        // The list for an id is created on its first item.
        if (entities == null) {
            entities = new LinkedList<>();
            items.put(id, entities);
        }

        entities.add(new RiskItem(name, level));
        return this;
    }

    public List<RiskItem> getItems(int id) {
        List<RiskItem> result = items.get(id);
        // Unknown ids get the shared immutable empty list, so callers must not add to the result
        // in that case.
        return result != null ?result : Collections.emptyList();
    }

    public static class RiskItem {

        public String title;
        public RiskLevel level;

        public RiskItem(String title, RiskLevel level) {
            this.title = title;
            this.level = level;
        }
    }
}
