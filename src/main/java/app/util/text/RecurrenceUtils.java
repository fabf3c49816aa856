/*
 * Helpers for recurrence input: resetting a Calendar to the start of its day, an input filter that
 * keeps a typed count within 1 to 99, and a table of weekday data keyed by Calendar day constants.
 */
package app.util.text;

import android.text.InputFilter;
import android.text.Spanned;

import app.gcs2.AppLog;

import com.garrobex.common.ui.R;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class RecurrenceUtils {
    /**
     * Leaves the calendar at midnight of the same date, in the calendar's own time zone.
     */
    public static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static class MinMaxFilter implements InputFilter {
        public MinMaxFilter(int min, int max) {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence charSequence = "";

            // Returning "" rejects the edit and returning null keeps it unchanged. The input joins
            // the existing text and the new text. For example, "9" plus a typed "5" gives "95",
            // while "95" plus "1" has three characters and is rejected on insertion.
            String input = dest.toString() + source.toString();
            if (dstart == dend && input.length() > 2) {
                return charSequence;
            }

            if(dstart != dend) {
                // When a range is replaced only the new text is checked, so selecting "12" and
                // typing "7" checks "7".
                input = source.toString();
            }

            // A zero entry is replaced by one
            try {
                int value = NumberFormat.getInstance().parse(input).intValue();
                if (value == 0) {
                    // For example, typing "0" into an empty field inserts "1" instead. Text that
                    // fails to parse falls through to the next check.
                    return NumberFormat.getInstance().format(1);
                }
            } catch (ParseException e) {
            }

            // Accept only values from 1 to 99
            try {
                int i = NumberFormat.getInstance().parse(input).intValue();
                if (isInRange(1, 99, i))
                    return null;
            }catch (ParseException ex) {
                // Non-numeric input such as "a" lands here, is logged, and is then rejected by the
                // empty return below.
                AppLog.logInfoMessage(this, "InputFilterMinMax", ex.getMessage());
            }

            return charSequence;
        }

        private boolean isInRange(int a, int b, int c) {
            // Both ends are inclusive and the bounds may come in either order, so (99, 1, c) tests
            // the same range.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    public static final Map<Integer, WeekdayInfo> weekdays = new HashMap<>();

    static {
        // The table is built once at class load with the default locale's symbols, so the names do
        // not follow a later locale change.
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        weekdays.put(Calendar.SUNDAY, new WeekdayInfo(Calendar.SUNDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_sun, R.id.commonui_recurrence_week_day_1, "SU"));
        weekdays.put(Calendar.MONDAY, new WeekdayInfo(Calendar.MONDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_mon, R.id.commonui_recurrence_week_day_2, "MO"));
        weekdays.put(Calendar.TUESDAY, new WeekdayInfo(Calendar.TUESDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_tues, R.id.commonui_recurrence_week_day_3, "TU"));
        weekdays.put(Calendar.WEDNESDAY, new WeekdayInfo(Calendar.WEDNESDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_wed, R.id.commonui_recurrence_week_day_4, "WE"));
        weekdays.put(Calendar.THURSDAY, new WeekdayInfo(Calendar.THURSDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_thurs, R.id.commonui_recurrence_week_day_5, "TH"));
        weekdays.put(Calendar.FRIDAY, new WeekdayInfo(Calendar.FRIDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_fri, R.id.commonui_recurrence_week_day_6, "FR"));
        weekdays.put(Calendar.SATURDAY, new WeekdayInfo(Calendar.SATURDAY, dateFormatSymbols, R.array.commonui_recurrence_repeat_by_nth_sat, R.id.commonui_recurrence_week_day_7, "SA"));
    }
}
