/*
 * Orders cursor rows by an integer column whose bits encode task state, ranking each value through
 * a StateBitMapper before comparing. A null sorts before any non-null value, and two nulls are
 * equal. Mismatched or non-integer column types throw. The integer case casts the mapper to
 * StateBitMapper, so any other BitMapper fails at compare time.
 */
package app.tasks.sort;

import android.database.Cursor;

import app.data.sort.ColumnComparator;
import app.tasks.sort.section.TaskSectionHelper;

/**
 * Compares INTEGER values by bit-fields
 */
public class BitFieldComparator extends ColumnComparator {

    /**
     * Maps a raw bit field value to a value that can be compared. Only
     * {@link TaskSectionHelper.StateBitMapper} is supported.
     */
    public interface BitMapper {
    }

    public final BitMapper mapper;

    public BitFieldComparator(String columnName, BitMapper mapper) {
        super(columnName, false, 0);
        this.mapper = mapper;
    }

    @Override
    public int compareValues(Cursor lhs, int leftColumn, Cursor rhs, int rightColumn) {
        int ret;
        int leftColumnType = lhs.getType(leftColumn);
        int rightColumnType = rhs.getType(rightColumn);
        // A null on one side decides the order by itself: a null on the left gives -1, and a null
        // on the right gives 1.
        if (leftColumnType == Cursor.FIELD_TYPE_NULL && rightColumnType != Cursor.FIELD_TYPE_NULL) {
            ret = -1;
        } else if (leftColumnType != Cursor.FIELD_TYPE_NULL
                && rightColumnType == Cursor.FIELD_TYPE_NULL) {
            ret = 1;
        } else if (leftColumnType != rightColumnType) {
            throw new IllegalArgumentException(
                    "Column types do not match. (" + leftColumnType + "," + rightColumnType + ")");
        } else {
            switch (leftColumnType) {
                case Cursor.FIELD_TYPE_INTEGER: {
                    // Raw state values are replaced by their rank, so 4 and 8 compare as 2 versus
                    // 0 rather than as 4 versus 8.
                    long leftVal = ((TaskSectionHelper.StateBitMapper) mapper)
                            .priorityRank(lhs.getLong(leftColumn));
                    long rightVal = ((TaskSectionHelper.StateBitMapper) mapper)
                            .priorityRank(rhs.getLong(rightColumn));
                    ret = compareLongs(leftVal, rightVal);
                    break;
                }
                case Cursor.FIELD_TYPE_NULL:
                    ret = 0;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Column must be of integer type to use as a bit field");
            }
        }
        return ret;
    }
}
