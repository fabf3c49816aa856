package app.notes.list;

import android.text.TextUtils;
import android.widget.SearchView;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/**
 * A {@link SearchView.OnQueryTextListener} that updates search in the NotesMainActivity.
 */
public class NotesSearchListener implements SearchView.OnQueryTextListener {

    public final NotesMainActivity activity;

    public NotesSearchListener(NotesMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // On submit of the search query, close the keyboard.
        activity.searchView.clearFocus();
        // False keeps the SearchView's default submit handling; this listener only clears focus.
        return false;
    }

    /**
     * Update the search query and reload the loader with the updated filter value.
     *
     * @param newQuery the new search text
     * @return false to keep the default behavior
     */
    @Override
    public boolean onQueryTextChange(final String newQuery) {
        // Text over 10000 characters is cut: a 12000-character query keeps characters 0 to 9999.
        final NotesMainActivity activity = this.activity;
        // Limit the length of the search string.
        String query = (newQuery.length() > 10000)
                ? newQuery.substring(0, 10000) : newQuery;

        // Scroll back to the top when the search text changes.
        if (!(TextUtils.isEmpty(activity.searchText) && TextUtils.isEmpty(query))
                && !TextUtils.equals(activity.searchText, query)) {
            // Scrolls only on a real change. Null and "" count as equal, so clearing an empty box
            // does not scroll.
            activity.recyclerView.scrollToPosition(0);
        }

        activity.searchText = query;
        NoteListQuery builder = activity.queryBuilder;
        // Reload the search query, without having to destroy the loader.
        if (!builder.started || !AppHelpers.equalsNullSafe(builder.searchText, query)) {
            // The first change always loads, because started is false until then. Later
            // changes reload only when the truncated text differs from the filter.
            builder.searchText = query;
            builder.reloadLoader();
        }

        // The adapter gets the same truncated text that the filter uses.
        activity.notesAdapter.setSearchQuery(activity.searchText);

        // Return false to let the search view with the default behavior
        return false;
    }

}
