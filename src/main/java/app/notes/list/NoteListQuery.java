package app.notes.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

/**
 * The Query and sort part of the Loader, we can simply set a new value of the sort, filter and we can load the loader.
 */
public class NoteListQuery {

    // Stored fields
    public Context context;
    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    public Object[] excludedIds;
    public int sortOrder;
    public boolean ascending;
    public String searchText;
    public String filterColumn;
    public String filterValue;
    public String filterDelim;
    /**
     * Only reloadLoader sets this to true. The listeners use it to force the first load even when
     * the sort and filter values are unchanged.
     */
    public boolean started = false;

    public String filterText = null;
    public ArrayList<String> selectionArgs;
    public String selection;

    public NoteListQuery(Context context,
                         LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks,
                         int sortOrderSP,
                         boolean sortDirectionSP,
                         String filterSP,
                         String tagFilterSP,
                         String sortColumnSP,
                         String searchColumnSP) {
        this.context = context;
        this.loaderCallbacks = loaderCallbacks;
        this.sortOrder = sortOrderSP;
        this.ascending = sortDirectionSP;
        this.searchText = filterSP;
        this.filterColumn = tagFilterSP;
        this.filterValue = sortColumnSP;
        this.filterDelim = searchColumnSP;
    }

    /**
     * Null and "" both count as no filter.
     */
    public boolean hasFilter() {
        return !TextUtils.isEmpty(searchText);
    }

    /**
     * Returns the direction with a leading space so it can be appended to a column name: "title" +
     * sortDirection(false) gives "title DESC".
     */
    public final String sortDirection(boolean ascending) {
        return ascending ? " ASC" : " DESC";
    }

    /**
     * Does nothing while no callbacks are set, and started stays false. The context must be
     * an AppCompatActivity or the cast throws.
     */
    public void reloadLoader() {
        if (loaderCallbacks != null) {
            // 333 is the id of the notes loader.
            androidx.loader.app.LoaderManager.getInstance((AppCompatActivity) this.context)
                    .restartLoader(333, null, loaderCallbacks);
            started = true;
        }
    }

}
