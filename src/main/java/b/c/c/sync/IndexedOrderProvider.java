package b.c.c.sync;

import app.notes.list.AppHelpers;
import app.contacts.model.Participant;
import app.launcher.section.LauncherItem;
import launcher.util.Extractor;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranks items by the saved order list. Saved ids that are not shown are dropped, and shown ids
 * that were never saved come after the saved ones.
 */
public class IndexedOrderProvider implements RankerFactory {
    public final PersonalizationState state;

    public IndexedOrderProvider(PersonalizationState state) {
        this.state = state;
    }

    @Override
    public Ranking createRanker(List<LauncherItem> items) {

        final List<String> ids = AppHelpers.mapList(items, new Extractor<LauncherItem, String>() {
            @Override
            public String extract(LauncherItem item) {
                return item.getId();
            }
        });

        // This is a copy, because retainAll below mutates the list.
        final List<String> orderedIds = new ArrayList<>(AppHelpers.mapList(state.markerState.orderList, new IdMapper()));

        // Order section shadowed by Host's app section. It could have items that we don't present on the screen.
        // Therefore we could leave only ids, that we know about (will be shown)
        orderedIds.retainAll(ids);

        // Order section doesn't contain all ids from Host app's section
        // Append ids to the order saved in order section
        AppHelpers.addMissing(orderedIds, ids);

        // Rank items using saved order
        return new Ranking() {
            @Override
            public Integer rankOf(LauncherItem item) {
                // This is a linear search per call. An id missing from the list, i.e. from an item
                // not passed to createRanker, gets -1.
                return orderedIds.indexOf(item.getId());
            }
        };
    }

    public class IdMapper implements Extractor<Participant, String> {
        @Override
        public String extract(Participant elem) {
            return elem.key;
        }
    }
}
