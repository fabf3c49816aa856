/*
 * Builds a Ranking from a list of launcher items.
 */
package b.c.c.sync;

import app.launcher.section.LauncherItem;

import java.util.List;

public interface RankerFactory {
    Ranking createRanker(List<LauncherItem> items);
}
