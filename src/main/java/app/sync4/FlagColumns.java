/*
 * Flag column names that EmailItemMapper fills with null when absent.
 */
package app.sync4;

public final class FlagColumns {
    public static final String[] flagColumns = new String[]{
            "utc_start_date", "utc_due_date", "complete", "completed_date",
    };
}
