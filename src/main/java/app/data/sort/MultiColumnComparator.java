/*
 * Orders cursors by several columns in priority order: compare asks each ColumnComparator in turn
 * and returns the first nonzero result, so later columns only break ties left by earlier ones.
 * Each column's direction comes from that comparator's own sortOrder, which the Builder sets on
 * the most recently added entry. The composite itself always passes 0 to the base class.
 */
package app.data.sort;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Compares cursors column by column; the first column comparator that finds
 * a difference decides the result.
 */
public final class MultiColumnComparator extends SortComparator {
    public ColumnComparator[] comparators = null;

    public MultiColumnComparator(ColumnComparator[] comparators) {
        super(0);
        this.comparators = comparators;
    }

    @Override
    public int compare(Cursor cursor, Cursor cursor2) {
        int result = 0;

        // Only check the next column comparator when the previous comparators have finished checks
        for (ColumnComparator cc : comparators) {

            // This value is already -1, 0 or 1 and already reversed for a descending column, so no
            // adjustment is needed here.
            result = cc.compare(cursor, cursor2);

            if (result != 0) {
                break;
            }
        }

        return  result;
    }

    public static class  Builder {
        public ArrayList<ColumnComparator> comparators = new ArrayList<>();

        public Builder ascending() {
            if (comparators.size() == 0) {
                throw new IllegalStateException("No existing order by columns");
            }
            comparators.get(comparators.size() - 1).sortOrder = 0;
            return this;
        }

        public Builder descending() {
            if (comparators.size() == 0) {
                throw new IllegalStateException("No existing order by columns");
            }
            ColumnComparator last = comparators.get(comparators.size() - 1);
            last.sortOrder = 1;
            return this;

        }

        public MultiColumnComparator build() {
            // Only references are copied, so the built comparator shares its ColumnComparator
            // instances with this Builder.
            return new MultiColumnComparator((ColumnComparator[])comparators.toArray(new ColumnComparator[comparators.size()]));
        }
    }
}
