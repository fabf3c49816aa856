/*
 * Pairs a launcher app with the list section it sits in.
 */
package app.launchpad.model;

import app.launcher.section.LauncherItem;
import app.launchpad.filter.ListSection;

public class LaunchItem {
    public ListSection section;
    public LauncherItem app;

    public LaunchItem(LauncherItem app, ListSection section) {
        this.app = app;
        this.section = section;
    }

    /**
     * Two items are equal only when both app and section match, so the same app in another section
     * is a different item.
     */
    @Override
    public boolean equals(Object obj) {
        LaunchItem item = (LaunchItem) obj;
        return app.equals(item.app)
                && section == item.section;
    }
}
