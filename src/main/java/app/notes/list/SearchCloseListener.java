/*
 * Puts the main screen back after search closes. The search item leaves the action bar, the search
 * view collapses, the manage items return, and the sort spinner is updated with isSearching false.
 */
package app.notes.list;

import android.view.MenuItem;
import android.widget.SearchView;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import java.util.Objects;

public final class SearchCloseListener implements SearchView.OnCloseListener {

    public final NotesMainActivity activity;
    public final MenuItem searchMenuItem;

    public SearchCloseListener(NotesMainActivity activity, MenuItem searchMenuItem) {
        super();
        this.activity = activity;
        this.searchMenuItem = searchMenuItem;
    }

    @Override
    public final boolean onClose() {
        NotesMainActivity activity = this.activity;
        MenuItem searchMenuItem = this.searchMenuItem;

        Objects.requireNonNull(activity);
        // 0 is MenuItem.SHOW_AS_ACTION_NEVER.
        searchMenuItem.setShowAsActionFlags(0);
        activity.searchView.onActionViewCollapsed();
        activity.setManageItemsVisible(true);
        activity.isSearching = false;
        activity.updateSortSpinnerVisibility();

        // Returning false lets SearchView also run its default close, clearing the query and
        // dismissing itself.
        return false;
    }

}
