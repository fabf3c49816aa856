/*
 * Keeps all list entries and the subset currently shown, filtering risk items by whether their key
 * is in collapsedIds. The adapter changes collapsedIds and then calls rebuildVisible.
 */
package app.bis.security.ui.adapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RiskListModel {

    public final Listener listener;
    public final List<Integer> collapsedIds = new LinkedList<>();

    public List<ListEntry> allEntries = Collections.emptyList();
    public List<ListEntry> visibleEntries = new LinkedList<>();

    public interface Listener {

    }

    public RiskListModel(Listener listener) {
        this.listener = listener;
    }

    // Risk items are shown only while their key is in collapsedIds
    public final void rebuildVisible() {
        // Rebuilt in place, so visibleEntries reflects allEntries and collapsedIds only after this
        // call; headers and every non-item row always stay.
        visibleEntries.clear();
        for (ListEntry entry: allEntries) {
            if (entry.getType() == ListEntry.TYPE_RISK_ITEM && !collapsedIds.contains(((RiskItemEntry) entry).key))
                continue;

            visibleEntries.add(entry);
        }
    }
}
