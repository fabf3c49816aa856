/*
 * Gives the sort position of a launcher item.
 */
package b.c.c.sync;

import app.launcher.section.LauncherItem;

public interface Ranking {
    Integer rankOf(LauncherItem item);
}
