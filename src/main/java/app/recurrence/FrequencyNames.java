package app.recurrence;

/**
 * Utility class listing the RRULE FREQ names by frequency index
 */
public final class FrequencyNames {
    /**
     * Index 4 is a blank placeholder, and MONTHLY and YEARLY each take two slots.
     */
    public static final String[] frequencies = { "DAILY", "WEEKLY", "MONTHLY", "MONTHLY", "", "YEARLY", "YEARLY" };
}
