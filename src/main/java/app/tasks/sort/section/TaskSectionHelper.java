/*
 * Defines four task sort modes: title, due date, creation date and priority. Each mode has an SQL
 * ORDER BY clause, a MultiColumnComparator that orders cursor rows in memory, and a SELECT
 * fragment that labels each row's section as _sep_title with count(*) as _sep_count. The clauses
 * and comparators are static and built once in the static block. The section fragments are built
 * per instance in the constructor, because their header text comes from string resources of the
 * given Context. The constructor then registers each mode in sections under its key.
 */
package app.tasks.sort.section;

import android.content.Context;

import com.garrobex.comparators.R;

import app.data.sort.ColumnComparator;
import app.data.sort.MultiColumnComparator;
import app.tasks.sort.BitFieldComparator;
import app.tasks.sort.CompletedDateComparator;
import app.tasks.sort.TimestampComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TaskSectionHelper {

    public static final String titleOrderBy;
    public static final MultiColumnComparator titleSortOrder;
    public static final String dueDateOrderBy;
    public static final MultiColumnComparator dueDateSortOrder;
    public static final String creationDateOrderBy;
    public static final MultiColumnComparator creationDateSortOrder;
    public static final String priorityOrderBy;
    public static final MultiColumnComparator prioritySortOrder;
    /**
     * Filled only by the constructor, under the keys title, due_date, creation_date and priority.
     */
    public final Map<String, SectionDescriptor> sections =
            new HashMap<String, SectionDescriptor>();
    public final Context context;
    public final String titleSection;
    public final String dueDateSection;
    public final String creationDateSection;
    public final String prioritySection;

    /**
     * Holds a sort mode's ORDER BY clause in title, next to the comparator for the same mode.
     */
    public static class SectionDescriptor {
        public final String title;
        public final MultiColumnComparator sortOrder;

        public SectionDescriptor(String orderBy, String sectionOrder,
                                 MultiColumnComparator sortOrder) {
            title = orderBy;
            this.sortOrder = sortOrder;
        }
    }

    public static class StateBitMapper implements BitFieldComparator.BitMapper {
        /**
         * Maps the priority bits of a state value to a rank: bit 4 alone gives 1 - 0 + 1 = 2,
         * neither bit gives 1, bit 8 alone gives 0, and both bits cancel to 1.
         */
        public long priorityRank(long state) {
            // These values are to ensure High priority comes before Normal which comes before Low
            long lowBit = 0x8L;
            long highBit = 0x4L;
            int lowVal = (state & lowBit) != 0 ? 1 : 0;
            int highVal = (state & highBit) != 0 ? 1 : 0;
            return 1 - lowVal + highVal;
        }
    }

    static {
        // Yields "tertiary_text COLLATE NOCASE ASC, primary_text COLLATE NOCASE ASC", which is
        // also appended as the final tie-break to the due date, creation date and priority
        // clauses.
        titleOrderBy = String.format(Locale.US, "%s COLLATE NOCASE ASC, %s COLLATE NOCASE ASC",
                "tertiary_text", "primary_text");
        {
            // Builds the list by hand instead of through a Builder. Each comparator is added and
            // then has ascending cleared, so each flag change must come right after the add it
            // targets.
            ArrayList<ColumnComparator> titleComparators = new ArrayList<ColumnComparator>();
            titleComparators.add(new ColumnComparator("tertiary_text", false, 0));
            if (titleComparators.size() == 0) {
                throw new IllegalStateException("No existing order by columns");
            }
            // As Builder.ascending() does, clears the flag on the comparator just added.
            titleComparators.get(titleComparators.size() - 1).ascending = false;
            titleComparators.add(new ColumnComparator("primary_text", false, 0));
            if (titleComparators.size() == 0) {
                throw new IllegalStateException("No existing order by columns");
            }
            titleComparators.get(titleComparators.size() - 1).ascending = false;
            titleSortOrder = new MultiColumnComparator(
                    titleComparators.toArray(new ColumnComparator[titleComparators.size()]));
        }
        {
            // Ranks rows by completion first, with completed tasks getting 2 and others 1. Within
            // completed rows it sorts by primary_text and then secondary_text, treating empty
            // strings as NULL. It then puts rows with a missing or zero timestamp after dated
            // ones, orders the rest by timestamp, and ends with the title order.
            dueDateOrderBy =
                    "CASE WHEN (state & 1 <> 0) THEN 2 ELSE 1 END, "
                            + "CASE WHEN (state & 1 <> 0) "
                            + "AND primary_text IS NOT NULL "
                            + "AND primary_text <> '' "
                            + "THEN primary_text "
                            + "ELSE NULL "
                            + "END COLLATE NOCASE, "
                            + "CASE WHEN (state & 1 <> 0) "
                            + "AND secondary_text IS NOT NULL "
                            + "AND secondary_text <> '' "
                            + "THEN secondary_text "
                            + "ELSE NULL "
                            + "END COLLATE NOCASE, "
                            + "CASE WHEN timestamp ISNULL OR timestamp = 0 "
                            + "THEN 2 ELSE 1 END, "
                            + "timestamp ASC, "
                            + titleOrderBy;
        }
        {
            // Each ascending() call follows the add it belongs to. Per the note in the title
            // block, ascending() acts on the comparator just added, so moving a call would change
            // which column it affects.
            MultiColumnComparator.Builder dueDateBuilder = new MultiColumnComparator.Builder();
            dueDateBuilder.comparators.add(new CompletedDateComparator());
            // Compares primary_text only when both rows fall into bucket 2 of
            // CompletedDateComparator. If either row is in bucket 1, it falls back to comparing
            // buckets, leaving ties between bucket 1 rows to the later comparators.
            dueDateBuilder.comparators.add(new CompletedDateComparator("primary_text"));
            dueDateBuilder.ascending();
            dueDateBuilder.comparators.add(new CompletedDateComparator("secondary_text"));
            dueDateBuilder.ascending();
            // Treats a zero timestamp as Long.MAX_VALUE, so undated rows sort after dated ones as
            // in the SQL clause; a null and a zero compare equal.
            dueDateBuilder.comparators.add(new TimestampComparator("timestamp"));
            dueDateBuilder.comparators.add(new ColumnComparator("timestamp", false, 0));
            dueDateBuilder.comparators.add(new ColumnComparator("primary_text", false, 0));
            dueDateBuilder.ascending();
            dueDateBuilder.comparators.add(new ColumnComparator("secondary_text", false, 0));
            dueDateBuilder.ascending();
            dueDateSortOrder = dueDateBuilder.build();
        }
        creationDateOrderBy = "creation_date DESC, " + titleOrderBy;
        {
            MultiColumnComparator.Builder creationDateBuilder = new MultiColumnComparator.Builder();
            creationDateBuilder.comparators.add(new ColumnComparator("creation_date", false, 0));
            // Placed right after the creation_date add, as the counterpart of creation_date DESC
            // in creationDateOrderBy.
            creationDateBuilder.descending();
            creationDateBuilder.comparators.add(new ColumnComparator("primary_text", false, 0));
            creationDateBuilder.ascending();
            creationDateBuilder.comparators.add(new ColumnComparator("secondary_text", false, 0));
            creationDateBuilder.ascending();
            creationDateSortOrder = creationDateBuilder.build();
        }
        {
            // Sort by priority, then title, ascending
            priorityOrderBy =
                    "CASE WHEN state & 4 != 0 "
                            + "THEN 0 "
                            + "WHEN state & 8 != 0 "
                            + "THEN 2 "
                            + "ELSE 1 "
                            + "END, "
                            + titleOrderBy;
        }
        {
            MultiColumnComparator.Builder priorityBuilder = new MultiColumnComparator.Builder();
            // Uses the rank from StateBitMapper rather than the raw state, so bits other than 4
            // and 8 do not affect the priority order.
            priorityBuilder.comparators.add(new BitFieldComparator("state", new StateBitMapper()));
            priorityBuilder.descending();
            priorityBuilder.comparators.add(new ColumnComparator("primary_text", false, 0));
            priorityBuilder.ascending();
            priorityBuilder.comparators.add(new ColumnComparator("secondary_text", false, 0));
            priorityBuilder.ascending();
            prioritySortOrder = priorityBuilder.build();
        }
    }

    /**
     * Builds an SQLite expression for the current local time in the given format, adding offset as
     * a date modifier when it is non-null. For example, ("%Y-%j", "+1 day") gives
     * strftime('%Y-%j', 'now', 'localtime', '+1 day'). Both arguments are inserted verbatim, so
     * they must be valid strftime text.
     */
    public final String strftimeWithOffset(String format, String offset) {
        String ret;
        if (null != offset) {
            ret = String.format("strftime('%s', 'now', 'localtime', '%s')", format, offset);
        } else {
            ret = String.format("strftime('%s', 'now', 'localtime')", format);
        }
        return ret;
    }

    /**
     * Divides utc_due_date by 1000, treating it as milliseconds, and formats the resulting
     * Unix-epoch seconds with no localtime modifier. The result is compared against
     * strftimeWithOffset output in the same format.
     */
    public final String strftimeDueDate(String format) {
        return String.format("strftime('%s', %s / 1000, 'unixepoch')",
                format, "utc_due_date");
    }

    /**
     * Construct this object with the specified context.
     *
     * @param context
     */
    public TaskSectionHelper(Context context) {
        this.context = context;
        // Each row's header is its tertiary_text, matching the first key of titleOrderBy.
        titleSection = "tertiary_text"
                + " AS " + "_sep_title"
                + ", count(*) AS " + "_sep_count";
        StringBuilder dueDateSectionBuilder = new StringBuilder();
        // SQL CASE takes the first matching WHEN, so completed tasks get the completed header
        // whatever their due date. Each later branch only sees rows that failed every earlier one.
        dueDateSectionBuilder.append("CASE WHEN (")
                .append("state")
                .append(" & ")
                .append(1)
                .append(" <> 0) THEN ")
                .append(context.getString(R.string.task_list_item_header_completed_earlier))
                .append(" ");
        // %Y and %j are zero-padded to four and three digits, so comparing the day strings as text
        // follows the calendar; day 045 sorts before day 100 of the same year. A due date of 0 is
        // excluded from this branch.
        dueDateSectionBuilder.append("WHEN (")
                .append("utc_due_date")
                .append(" != 0 ").append("AND ")
                .append(strftimeDueDate("%Y-%j"))
                .append(" < ")
                .append(strftimeWithOffset("%Y-%j", null))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_overdue))
                .append(" ");
        // Checked before the week and month branches, so a task due today gets the today header
        // rather than a broader one.
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%j"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%j", null))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_today))
                .append(" ");
        // The +1 day modifier shifts 'now' before formatting, so SQLite computes tomorrow's day
        // string, including a roll-over into a new year.
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%j"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%j", "+1 day"))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_tomorrow))
                .append(" ");
        // %W is the week of the year, so this branch catches the rest of the current week past
        // tomorrow; earlier days of the week were already taken by the overdue branch.
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%W"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%W", null))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_later_this_week))
                .append(" ");
        // Adding 7 days to now gives a date in next week, so equality with its %Y-%W string picks
        // out next week's due dates.
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%W"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%W", "+7 days"))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_next_week))
                .append(" ");
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%m"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%m", null))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_later_this_month))
                .append(" ");
        dueDateSectionBuilder.append("WHEN (")
                .append(strftimeDueDate("%Y-%m"))
                .append(" == ")
                .append(strftimeWithOffset("%Y-%m", "+1 month"))
                .append(") THEN ")
                .append(context.getString(R.string.task_list_item_header_next_month))
                .append(" ");
        // Rows that match no branch, such as those due beyond next month, get the later header.
        dueDateSectionBuilder.append("ELSE ")
                .append(context.getString(R.string.task_list_item_header_later))
                .append(" ");
        dueDateSectionBuilder.append("END AS ")
                .append("_sep_title")
                .append(", count(*) AS ")
                .append("_sep_count");
        dueDateSection = dueDateSectionBuilder.toString();

        StringBuilder creationDateSectionBuilder = new StringBuilder();
        // Gives every row the same constant _sep_title.
        creationDateSectionBuilder.append(context.getString(R.string.task_list_item_header_creation_date))
                .append(" AS ")
                .append("_sep_title")
                .append(", count(*) AS ")
                .append("_sep_count");
        creationDateSection = creationDateSectionBuilder.toString();
        StringBuilder sectionHeader2Builder = new StringBuilder();
        // Low is tested before high, so a state with both bits 8 and 4 set is labelled low here,
        // while StateBitMapper ranks it as normal.
        sectionHeader2Builder.append("CASE WHEN ")
                .append("state")
                .append(" & ")
                .append(8)
                .append(" != 0 ")
                .append("THEN ")
                .append(context.getString(R.string.task_list_item_header_priority_low))
                .append(" ");
        sectionHeader2Builder.append("WHEN ")
                .append("state")
                .append(" & ")
                .append(4)
                .append(" != 0 ")
                .append("THEN ")
                .append(context.getString(R.string.task_list_item_header_priority_high))
                .append(" ");
        sectionHeader2Builder.append("ELSE ")
                .append(context.getString(R.string.task_list_item_header_priority_normal))
                .append(" ");
        sectionHeader2Builder.append("END AS ")
                .append("_sep_title")
                .append(", count(*) AS ")
                .append("_sep_count");
        prioritySection = sectionHeader2Builder.toString();

        // Initialize the map of sections
        sections.put("title",
                new SectionDescriptor(
                        titleOrderBy,
                        titleSection,
                        titleSortOrder));
        sections.put("due_date", new SectionDescriptor(
                dueDateOrderBy,
                dueDateSection,
                dueDateSortOrder));
        sections.put("creation_date", new SectionDescriptor(
                creationDateOrderBy,
                creationDateSection,
                creationDateSortOrder));
        sections.put("priority",
                new SectionDescriptor(
                        priorityOrderBy,
                        prioritySection,
                        prioritySortOrder));
    }
}
