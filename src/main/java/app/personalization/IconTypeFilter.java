package app.personalization;

import app.launcher.section.LauncherItem;
import launcher.util.Predicate2;

/**
 * Only {@link LauncherItem items} of type 4 or 5 pass the check.
 */
public class IconTypeFilter implements Predicate2<LauncherItem> {

    /**
     * The constructor argument is not stored or read.
     */
    public IconTypeFilter(PersonalizationUpdater personalizationUpdater) {

    }

    /**
     * Returns a boxed Boolean to fit Predicate2. It is never null here, and any type other than 4
     * or 5 gives false.
     */
    @Override
    public Boolean extract(LauncherItem item) {
        return item.getType() == 4 || item.getType() == 5;
    }
}
