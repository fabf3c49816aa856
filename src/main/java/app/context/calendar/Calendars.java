/*
 * Holds three Calendar fields, each set to the current moment when a Calendars object is built.
 */
package app.context.calendar;

import java.util.Calendar;

/**
 * Container of {@link Calendar} instances
 */
public class Calendars {

    public final Calendar today = Calendar.getInstance();
    public final Calendar yesterday = Calendar.getInstance();
    public final Calendar yearStart = Calendar.getInstance();
}
