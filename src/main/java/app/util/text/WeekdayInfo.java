/*
 * Holds display data for one weekday: its short name from the given DateFormatSymbols, a
 * repeat-options array resource and a view id.
 */
package app.util.text;

import java.text.DateFormatSymbols;

public class WeekdayInfo {
    public final String shortName;
    public final int repeatArrayRes;
    public final int weekDayViewId;

    public WeekdayInfo(int weekday, DateFormatSymbols dateFormatSymbols, int repeatArrayRes, int weekDayViewId, String reminderWeekday) {
        String longName = dateFormatSymbols.getWeekdays()[weekday];
        String shortWeekdays[] = dateFormatSymbols.getShortWeekdays();

        // getShortWeekdays is indexed from Calendar.SUNDAY through Calendar.SATURDAY, so the
        // weekday constant can index it directly.
        this.shortName = shortWeekdays[weekday];
        this.repeatArrayRes = repeatArrayRes;
        this.weekDayViewId = weekDayViewId;
    }
}
