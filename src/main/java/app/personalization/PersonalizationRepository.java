/*
 * Stores the current LauncherItem list; each setItems call replaces it, logs the change and
 * notifies the ChangeNotifier listeners with the new list.
 */
package app.personalization;

import app.launcher.section.ChangeNotifier;
import app.launcher.section.LauncherItem;
import launcher.util.LauncherLog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PersonalizationRepository extends ChangeNotifier<LauncherItem> {

    public List<LauncherItem> items = Collections.emptyList();

    @Override
    public Collection snapshot() {
        return items;
    }

    public void setItems(List<LauncherItem> items) {
        this.items = items;
        LauncherLog.logInfoTagged(PersonalizationRepository.class, "Personalization Service",
                "Repository has changed. Notify listeners.");
        // The field is assigned before notifying, so listeners get the same list object that
        // snapshot returns afterwards.
        notifyListeners(this.items);
    }
}
