/*
 * Parses an RRULE string with ical4j, maps its frequency to an index in
 * FrequencyNames.frequencies, and rejects rules outside the supported subset. The constructor
 * classifies the frequency, then checks UNTIL together with COUNT, BYDAY offsets and BYSETPOS
 * values. It sets an interval of -1 to 1, then stores the rule's text, which equals and hashCode
 * use.
 */
package app.recurrence;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

import java.text.ParseException;

public class RecurrenceRule {
    public final Recur rule;
    public final String ruleText;
    public int frequencyIndex = -1;
    public final long epochMillis = 0;

    public RecurrenceRule(String ruleText) throws ParseException, IllegalArgumentException {
        rule = new Recur(ruleText);
        String[] frequencies = FrequencyNames.frequencies;
        if (frequencyIndex == -1) {
            String frequency = rule.getFrequency();
            boolean hasByDay = rule.getDayList().size() > 0;
            int index = -1;
            for (int i = 0; i < frequencies.length; i++) {
                if (frequencies[i].equals(frequency) && !frequency.isEmpty()) {
                    // With BYDAY, MONTHLY and YEARLY move on to the following entry.
                    index = hasByDay && (i == 2 || i == 5) ? i + 1 : i;
                    break;
                }
            }
            // A MONTHLY rule whose first BYMONTHDAY value is -1 also takes entry 3.
            frequencyIndex = index == 2 && !rule.getMonthDayList().isEmpty()
                    && rule.getMonthDayList().get(0).intValue() == -1 ? 3 : index;
        }

        // Rejects entry 4, which is the blank name, and -1, which means no name matched, as with
        // FREQ=HOURLY.
        boolean supported = frequencyIndex != 4 && frequencyIndex >= 0
                && frequencyIndex < frequencies.length;
        if (!supported)
            throw new IllegalArgumentException("Unsupported FREQ: "+ rule.getFrequency());

        // A count of 0 or more is rejected together with an UNTIL time above 0. With no UNTIL, the
        // -1 fallback lets COUNT pass on its own.
        if (rule.getCount() >= 0
                && (rule.getUntil() != null ? rule.getUntil().getTime() : -1L) > 0)
            throw new IllegalArgumentException("RRule cannot specify both UNTIL and COUNT");

        for (WeekDay byDay : rule.getDayList()) {
            // Offsets of -1 and above pass, so -1FR is accepted and -2FR is rejected.
            if (byDay.getOffset() < -1)
                throw new IllegalArgumentException("Unsupported BYDAY offset: "+ byDay.getOffset());
        }

        // Without BYSETPOS, getSetPosList supplies an empty list bounded to positions 1 through 366.
        for (Integer val : rule.getSetPosList()) {
            if (val.intValue() < -1)
                throw new IllegalArgumentException("Unsupported BYSETPOS value: "+ val);
        }

        // This runs before ruleText is taken, so ruleText reflects the updated interval.
        if (rule.getInterval() == -1)
            rule.setInterval(1);

        this.ruleText = rule.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecurrenceRule)) return false;

        RecurrenceRule that = (RecurrenceRule) o;

        return epochMillis == that.epochMillis && ruleText.equals(that.ruleText);
    }

    @Override
    public int hashCode() {
        int result = Long.valueOf(epochMillis).hashCode() + 141;
        result = 47 * result + ruleText.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return rule.toString();
    }
}
