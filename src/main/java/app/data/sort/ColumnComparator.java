package app.data.sort;

import android.database.Cursor;

import java.text.Collator;

/**
 * Compares two cursors by the value of a single column.
 */
public class  ColumnComparator extends SortComparator {
    /**
     * The collator uses the default locale at construction, so string order follows that locale's
     * rules.
     */
    public final Collator collator = Collator.getInstance();
    /**
     * This flag only selects case handling in string comparison. Direction comes from sortOrder.
     */
    public       boolean  ascending = false;
    public       String   columnName = null;

    public ColumnComparator(String column, boolean sort, int order) {
        super(order);
        columnName = column;
        ascending = sort;
        // Rejects null and empty names. The order check in the superclass runs first.
        if ((column == null) || (column.length() == 0)) {
            throw new  IllegalArgumentException("Null or empty column name");
        }
    }

    @Override
    public int compare(Cursor cursor, Cursor cursor2) {
        int result = 0;

        /*
         * A null cursor is less than any non-null cursor; two null cursors are equal.
         */
        if ((cursor == null) || (cursor2 == null)) {
            // compare(null, c) gives -1 and compare(c, null) gives 1. Descending order reverses
            // this below, putting null cursors last.
            if ((cursor != null) || (cursor2 != null)) {
                result = (cursor != null) ? 1 : -1;
            }
        } else if ((cursor.getCount() == 0) || (cursor2.getCount() == 0)) {
            /*
             * Empty cursor is less than any cursor with data; two empty cursors are equal.
             */
            if ((cursor.getCount() != 0) || (cursor2.getCount() != 0)) {
                // Empty cursors follow the same rule as nulls, and descending order also reverses
                // them.
                result = (cursor.getCount() != 0) ? 1 : -1;
            }
        } else if (cursor == cursor2) {
            // The same instance is equal without reading any column.
            result = 0;
        } else {
            // The column is looked up by name in each cursor, so the two cursors may have
            // different column layouts. A missing column throws.
            final int  col1 = cursor.getColumnIndex(columnName);
            final int  col2 = cursor2.getColumnIndex(columnName);
            if (col1 == -1) {
                throw new IllegalArgumentException("First compare cursor does not contain column " + columnName);
            } else if (col2 == -1) {
                throw new IllegalArgumentException("Second compare cursor does not contain column " + columnName);
            }
            // Both cursors must already be positioned on the rows to compare; nothing here moves
            // them.
            result = compareValues(cursor, col1, cursor2, col2);
        }

        // reverse for descending order and clamp to -1..1
        result = Math.max(-1,Math.min(1,((sortOrder == 1) ? (result * -1) : result)));

        // Collator results outside -1..1, e.g. 5, come out as 1, or as -1 when descending.
        return  result;
    }

    /*
     * Compares two longs, returning -1, 0 or 1.
     */
    public final int  compareLongs(long a, long b) {
        int  result = 0;
        if (a > b) result = 1;
        else if (a < b) result = -1;
        return  result;
    }

    // only call this for rows that are non-empty
    public int  compareValues(Cursor cursor, int idx1, Cursor cursor2, int idx2) {
        int result = 0;

        // figure out the data types to figure out which getters to use
        final int  type1 = cursor.getType(idx1);
        final int  type2 = cursor2.getType(idx2);
        // A NULL on one side decides the result before types are checked, so NULL against any type
        // never throws.
        if (type1 == Cursor.FIELD_TYPE_NULL && type2 != Cursor.FIELD_TYPE_NULL) {
            // left side NULL is less than a non-NULL right side
            result = -1;
        } else if (type2 == Cursor.FIELD_TYPE_NULL && type1 != Cursor.FIELD_TYPE_NULL) {
                // right side NULL is less than a non-NULL left side
                result = 1;
        } else if (type1 != type2) {
                // data types better match
                throw new IllegalArgumentException("Column types do not match. (" + type1 + "," + type2 + ")");
        } else {
            // Types match here. Mixed types such as INTEGER against FLOAT throw above rather than
            // being converted.
            switch (type1) {
                // both values NULL compare equal
                case Cursor.FIELD_TYPE_NULL: break;
                case Cursor.FIELD_TYPE_STRING: {
                    final String leftString = cursor.getString(idx1);
                    final String rightString = cursor2.getString(idx2);

                    // take care of null first
                    if ((leftString != null) || (rightString != null)) {

                        // Treat NULL as less than any string
                        if (rightString == null) {
                            result = 1;
                        } else if (leftString == null) {
                            result = -1;
                        } else {
                            // lowercase both values first unless the flag is set
                            if(!this.ascending) {
                                result = collator.compare(leftString.toLowerCase(), rightString.toLowerCase());
                            } else {
                                result = collator.compare(leftString, rightString);
                            }
                        }
                    }
                    break;
                }
                case Cursor.FIELD_TYPE_INTEGER: {
                    // Values are read as long, so INTEGER values beyond int range still compare
                    // correctly.
                    final long leftLong = cursor.getLong(idx1);
                    final long rightLong = cursor2.getLong(idx2);
                    result = compareLongs(leftLong, rightLong);
                    break;
                }
                case Cursor.FIELD_TYPE_FLOAT: {
                    final float leftFloat = cursor.getFloat(idx1);
                    final float rightFloat = cursor2.getFloat(idx2);
                    // NaN is neither greater nor less than any value, so it compares equal to any
                    // float.
                    if (leftFloat > rightFloat) result = 1;
                    else if (leftFloat < rightFloat) result = -1;
                    break;
                }
                default: {
                    // blobs and other types cannot be compared
                    throw new IllegalArgumentException("Field type not supported for compare");
                }
            }
        }
        return result;
    }
}
