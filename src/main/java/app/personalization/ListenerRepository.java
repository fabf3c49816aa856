package app.personalization;

import app.launcher.section.LauncherItem;
import b.c.c.sync.PersonalizationService;
import b.c.c.sync.ResultCallback;
import launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a copy of each new list to the store, keeps that copy as the current items
 * and notifies the listeners with it.
 */
public class ListenerRepository extends PersonalizationRepository
        implements PersonalizationService.OrderRepositoryContract {

    public List<LauncherItem> currentItems;

    public ResultCallback<LauncherItem> store;

    public ListenerRepository(ResultCallback<LauncherItem> store) {
        this.store = store;
    }

    @Override
    public void setItems(List<LauncherItem> items) {
        // currentItems keeps the caller's list, while the store, items and listeners all share the
        // copy made below.
        this.currentItems = items;
        // The copy keeps later changes to the caller's list from reaching the store or listeners.
        List<LauncherItem> listInStore = new ArrayList<>(items);
        store.onResult(listInStore);
        this.items = listInStore;
        LauncherLog.logInfoTagged(PersonalizationRepository.class, "Personalization Service",
                "Repository has changed. Notify listeners.");
        notifyListeners(this.items);
    }
}
