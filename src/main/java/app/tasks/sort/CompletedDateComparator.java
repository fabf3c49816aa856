package app.tasks.sort;

import android.database.Cursor;
import android.text.format.DateUtils;

import app.data.sort.ColumnComparator;

/**
 * Used to sort tasks by completed date.  This is a special sort implementation that implements
 * 2 buckets based on whether a task is completed or not and whether it was completed
 * more or less than a day ago:
 * 1.  Incomplete tasks and tasks completed within last 24 hours
 * 2.  Completed tasks, not within last 24 hours or without a completed date
 */
public class CompletedDateComparator extends ColumnComparator {

    /**
     * When set, this column orders only rows that both fall into bucket 2.
     */
    public final String columnName2;

    /**
     * Construct the comparator to sort by completed date only.
     */
    public CompletedDateComparator() {
        super("completed_date", false, 0);
        columnName2 = null;
    }

    /**
     * Construct the comparator to sort by completed date, then by the specified column for records
     * that both fall into the second bucket.
     *
     * @param columnName2
     */
    public CompletedDateComparator(String columnName2) {
        super(columnName2, false, 0);
        this.columnName2 = columnName2;
    }

    @Override
    public int compare(Cursor lhs, Cursor rhs) {
        int lhsStatePos = lhs.getColumnIndex("state");
        int rhsStatePos = rhs.getColumnIndex("state");
        int lhsCompletedDatePos = lhs.getColumnIndex("completed_date");
        int rhsCompletedDatePos = rhs.getColumnIndex("completed_date");

        // Get values used to categorize the set.
        boolean leftCompleted = (lhs.getInt(lhsStatePos) & 1) != 0;
        boolean rightCompleted = (rhs.getInt(rhsStatePos) & 1) != 0;
        // A completed_date of 0 means no completion time was recorded.
        long leftCompletedLast24Hrs = lhs.getLong(lhsCompletedDatePos);
        long rightCompletedLast24Hrs = rhs.getLong(rhsCompletedDatePos);
        // The current time is read once so that both rows are bucketed against the same instant.
        long currentTimeMs = System.currentTimeMillis();

        int leftBucket = bucketFor(leftCompleted, leftCompletedLast24Hrs, currentTimeMs);
        int rightBucket = bucketFor(rightCompleted, rightCompletedLast24Hrs, currentTimeMs);
        int ret;

        // Rows are compared by the second column only when neither is in bucket 1. Otherwise the
        // bucket number decides, and two bucket-1 rows compare equal.
        if (columnName2 != null
                && leftBucket != 1
                && rightBucket != 1) {
            ret = compareValues(lhs, lhs.getColumnIndex(columnName2),
                    rhs, rhs.getColumnIndex(columnName2));
        } else {
            ret = compareLongs(leftBucket, rightBucket);
        }
        return ret;
    }

    /**
     * Returns 1 or 2, so bucket 1 sorts first when ascending.
     */
    public final int bucketFor(boolean completed, long completedTime, long currentTime) {
        // Tasks are categorized into two buckets, one whose tasks are not complete or were
        // completed in the last 24hrs, and one where tasks are complete, but not in the last 24hrs

        boolean completedUnclassified = completed;

        if (completedUnclassified) {
            // Example: completed 25 hours ago gives 90,000,000 ms, which is over 86,400,000, so
            // bucket 2. Exactly 24 hours ago stays in bucket 1 because the test is strict.
            completedUnclassified = completedTime == 0
                    || (currentTime - completedTime) > DateUtils.DAY_IN_MILLIS;
        }

        return completedUnclassified
                ? 2
                : 1;
    }
}
