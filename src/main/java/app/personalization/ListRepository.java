/*
 * Keeps a public list of LauncherItem values and returns it as the ChangeNotifier snapshot; the
 * list starts empty and immutable.
 */
package app.personalization;

import app.launcher.section.ChangeNotifier;
import app.launcher.section.LauncherItem;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListRepository extends ChangeNotifier<LauncherItem> {

    public List<LauncherItem> items = Collections.emptyList();

    @Override
    public Collection snapshot() {
        return items;
    }
}
