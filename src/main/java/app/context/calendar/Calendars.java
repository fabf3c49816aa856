package app.context.calendar;

import java.util.Calendar;

/**
 * Container of {@link Calendar} instances
 */
public class Calendars {

    /**
     * Each field holds its own instance, so changing one never affects another.
     */
    public final Calendar primaryCalendar = Calendar.getInstance();
    public final Calendar secondaryCalendar = Calendar.getInstance();
    public final Calendar tertiaryCalendar = Calendar.getInstance();
}
