/*
 * Holds a list of LaunchItem values together with a converter to LauncherItem, and reports that
 * list as the ChangeNotifier snapshot.
 */
package app.personalization;

import app.launcher.section.ChangeNotifier;
import app.launcher.section.LauncherItem;
import app.launchpad.model.ItemConverter;
import app.launchpad.model.LaunchItem;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AppRepository extends ChangeNotifier<LaunchItem>{

    /**
     * Starts as an immutable empty list, so snapshot has a list to return before anything is
     * assigned.
     */
    public List<LaunchItem> items = Collections.emptyList();

    public ItemConverter<LaunchItem, LauncherItem> converter;

    public AppRepository(ItemConverter<LaunchItem, LauncherItem> converter) {
       this.converter = converter;
    }

    @Override
    public Collection<LaunchItem> snapshot() {
        return items;
    }
}
