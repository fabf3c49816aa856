/*
 * Section item built from a shortcut that reports type 2, used for favorites.
 */
package app.launcher.section;

public class ListedAppSection extends SectionItem {
    public ListedAppSection(ShortcutItem action) {
        super(action);
    }

    @Override
    public int getType() {
        return 2;
    }
}
