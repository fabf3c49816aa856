package app.data.sort;

import android.database.Cursor;

import java.util.Comparator;

/**
 * Base class for cursor comparators; holds the sort order.
 */
public abstract class SortComparator implements Comparator<Cursor> {
    public int  sortOrder;  // 0 = ascending, 1 = descending

    public SortComparator(int order) {
        // Only 0 and 1 are accepted. Any other value throws before the field is set.
        if ((order != 0) && (order != 1)) {
            throw new  IllegalArgumentException("Unknown sort order");
        }
        sortOrder = order;
    }
}
