/*
 * Click handler that puts the main screen into search. It pins the search item to the action bar,
 * records a "Search" adoption event, hides the manage items and updates the sort spinner.
 */
package app.notes.list;

import android.view.MenuItem;
import android.view.View;

import app.artifex.AnalyticsTracker;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import java.util.Objects;

public final class SearchOpenListener implements View.OnClickListener {

    public final NotesMainActivity activity;
    public final MenuItem searchMenuItem;

    public SearchOpenListener(NotesMainActivity activity, MenuItem searchMenuItem) {
        super();
        this.activity = activity;
        this.searchMenuItem = searchMenuItem;
    }

    @Override
    public final void onClick(View view) {
        NotesMainActivity activity = this.activity;
        MenuItem searchMenuItem = this.searchMenuItem;

        Objects.requireNonNull(activity);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the search item in the action bar while
        // searching.
        searchMenuItem.setShowAsActionFlags(2);
        AnalyticsTracker.recordAdoption("Search");
        activity.setManageItemsVisible(false);
        activity.isSearching = true;
        // isSearching is set first so updateSortSpinnerVisibility reads the new value.
        activity.updateSortSpinnerVisibility();
    }

}
