/*
 * Merges three item lists into one and pushes the result to a PersonalizationRepository, which
 * then notifies its listeners. refresh starts from a copy of baseItems, adds the filteredSource
 * items of type 4 or 5 through AppHelpers.addMissing, then adds extraItems the same way, and hands
 * the merged list to the repository.
 */
package app.personalization;

import app.launcher.section.LauncherItem;
import app.notes.list.AppHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonalizationUpdater {

    public List<LauncherItem> filteredSource = Collections.emptyList();

    public List<LauncherItem> baseItems = Collections.emptyList();

    public List<LauncherItem> extraItems = Collections.emptyList();

    public PersonalizationRepository repository;

    public PersonalizationUpdater(PersonalizationRepository repository) {
        this.repository = repository;
    }

    public final void refresh() {
        PersonalizationRepository repository = this.repository;
        List<LauncherItem> baseItems = this.baseItems;
        List<LauncherItem> filteredSource = this.filteredSource;
        List<LauncherItem> extraItems = this.extraItems;
        List<LauncherItem> currentFiltered = AppHelpers.filterList(filteredSource, new IconTypeFilter(this));
        // A new list is built on each call, so the additions below leave baseItems itself
        // unchanged.
        List<LauncherItem> listToSet = new ArrayList<>(baseItems);
        AppHelpers.addMissing(listToSet, currentFiltered);
        AppHelpers.addMissing(listToSet, extraItems);
        repository.setItems(listToSet);
    }
}
