/*
 * Turns each ShortcutItem passed to extract into a ListedAppSection; prepareActionData uses this
 * for the pinned favorites list.
 */
package app.launcher.section;

import launcher.util.Extractor;

public class AppToSectionMapper implements Extractor {
    @Override
    public Object extract(Object item) {
        ShortcutItem action = (ShortcutItem) item;
        return new ListedAppSection(action);
    }

    public AppToSectionMapper(LaunchSectionManager sectionManager) {
    }
}
