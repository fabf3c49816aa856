package app.tasks.sort;

import android.database.Cursor;

import app.data.sort.ColumnComparator;

/** Compares timestamps taking into account that unspecified timestamps are represented with 0 */
public class TimestampComparator extends ColumnComparator {
    public TimestampComparator(String columnName) {
        super(columnName, false, 0);
    }

    /** {@inheritDoc} */
    @Override
    public int compareValues(Cursor lhs, int leftColumn,
                             Cursor rhs, int rightColumn) {
        int ret;
        int leftColumnType = lhs.getType(leftColumn);
        int rightColumnType = rhs.getType(rightColumn);
        if (leftColumnType == rightColumnType) {
            switch (leftColumnType) {
                case Cursor.FIELD_TYPE_NULL:
                    // Both are null
                    ret = 0;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    long leftVal = lhs.getLong(leftColumn);
                    long rightVal = rhs.getLong(rightColumn);
                    // Normalize "unspecified" to max value
                    if (leftVal == 0) {
                        // Mapping 0 to Long.MAX_VALUE puts unspecified timestamps after every real
                        // one. A stored Long.MAX_VALUE ties with unspecified.
                        leftVal = Long.MAX_VALUE;
                    }
                    if (rightVal == 0) {
                        rightVal = Long.MAX_VALUE;
                    }
                    ret = compareLongs(leftVal, rightVal);
                    break;
                default:
                    ret = super.compareValues(lhs, leftColumn, rhs, rightColumn);
                    break;
            }
        } else if (leftColumnType == Cursor.FIELD_TYPE_NULL) {
            if (rightColumnType == Cursor.FIELD_TYPE_INTEGER
                    && rhs.getLong(rightColumn) == 0) {
                // To support lists sorted by timestamp, we consider null and zero timestamps
                // equal, but sort them after non-null timestamps.
                ret = 0;
            } else {
                // A null left value sorts after any non-zero or non-integer right value.
                ret = 1;
            }
        } else if (leftColumnType != Cursor.FIELD_TYPE_INTEGER) {
            // A non-integer left value with a different right type is left to the base comparison.
            ret = super.compareValues(lhs, leftColumn, rhs, rightColumn);
        } else {
            if (rightColumnType == Cursor.FIELD_TYPE_NULL
                    && lhs.getLong(leftColumn) == 0) {
                // To support lists sorted by timestamp, we consider null and zero timestamps
                // equal, but sort them after non-null timestamps.
                ret = 0;
            } else {
                // An integer left value sorts before any other right type, except a null against a
                // zero.
                ret = -1;
            }
        }
        return ret;
    }
}
