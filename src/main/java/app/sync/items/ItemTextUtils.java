/*
 * Helpers for syncing task items: one group edits the first line of an item's body, as HTML
 * through jsoup or as plain text, and another converts recurrences between iCalendar rule strings
 * and Exchange Web Services patterns. wrapInDiv and stripLeadingSpace add and remove an HTML first
 * line, joinLines and stripPrefix do the same for CR/LF text, and all HTML goes through parseHtml
 * so that output keeps the input's layout. parseRecurrence turns a TaskItem's rule and UTC start
 * into a Recurrence, recurrenceToRule writes a Recurrence back as rule text, and matchesRecurrence
 * compares that text and start with the local item. The enum helpers map weekdays, week indexes
 * and months between the two models, and the static dateFormat is the only shared state.
 */
package app.sync.items;

import android.text.TextUtils;

import app.notes.list.AppHelpers;
import app.sync4.TaskItem;
import app.gcs2.AppLog;

import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;


import microsoft.exchange.webservices.data.core.enumeration.property.time.DayOfTheWeek;
import microsoft.exchange.webservices.data.core.enumeration.property.time.DayOfTheWeekIndex;
import microsoft.exchange.webservices.data.core.enumeration.property.time.Month;
import microsoft.exchange.webservices.data.core.exception.misc.ArgumentOutOfRangeException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceValidationException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.recurrence.DayOfTheWeekCollection;
import microsoft.exchange.webservices.data.property.complex.recurrence.pattern.Recurrence;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Tag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
public final class ItemTextUtils {

    /**
     * Shared by every appendRecurrenceBounds call; with no zone set it formats in the default time
     * zone, and the time of day is dropped.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); //format of UNTIL limit in recurrence rule

    /**
     * Inserts line, wrapped in a <div> tag, as the first child of the body of the HTML text.
     * Use {@link #joinLines(String, String)} for plain text.
     */
    @SuppressWarnings("deprecation")
    public static String wrapInDiv(final String line, final String text) {

        // A null line returns text untouched, without the parse and reserialisation below.
        if (line == null) {
            return text;
        }

        final String wrap;
        // trim() makes a line of only spaces count as blank, so it too becomes the non-breaking
        // space.
        if (line.trim().isEmpty()) {
            wrap = "\u00A0"; //nbsp (so the line isn't empty)
        } else {
            wrap = line;
        }

        // parseHtml accepts null text and turns pretty printing off, so the output differs from
        // the input only by the new div and the document wrappers jsoup adds.
        final Document doc = parseHtml(text);
        // appendText adds the line as a text node, so characters such as < in it are escaped on
        // output rather than parsed as markup.
        final Element div = new Element(Tag.valueOf("div", ParseSettings.htmlDefault), "", null);
        div.appendText(wrap);

        // insert the div as the first child of the body
        final Element body = doc.body();
        final List list = Arrays.asList(new Element[]{div});
        Objects.requireNonNull(body);
        // Index 0 places the div before any existing body content, including text that sits
        // directly in the body.
        body.insertChildren(0, list);
        // Returns the whole document, because Jsoup.parse adds html, head and body elements even
        // when the input was a bare fragment or empty.
        return doc.html();
    }

    /**
     * Removes the parent of the first text node when that text equals line (or only the text node
     * when it lies directly in the body), then strips a leading space from the first remaining
     * text node.
     */
    public static String stripLeadingSpace(final String line, final String text) {
        if (line == null) {
            return text;
        }

        final Document doc = parseHtml(text);
        // The first text node in document order under body, found by a depth-first search; it may
        // hold only whitespace.
        final TextNode first = findTextNode(doc.body());

        final String normalize;
        if (first != null) {
            // Non-breaking spaces become spaces before trimming, so a blank line that wrapInDiv
            // stored as a lone non-breaking space normalizes to an empty string and matches a
            // blank line; e.g. stripLeadingSpace(" ", wrapInDiv(" ", html)) removes that div
            // again.
            normalize = first.text().replaceAll("\u00A0", " ").trim();
            if (line.trim().equals(normalize)) {
                if (first.parentNode() == doc.body()) {
                    first.remove();
                } else {
                    // Removing the parent drops the wrapping element, such as the div wrapInDiv
                    // made, together with anything else inside it, so no empty element remains.
                    first.parentNode().remove();
                }
            }
        }

        // Searched again because the removal above may have taken the old first node out of the
        // tree.
        final TextNode firstNode = findTextNode(doc.body());
        if (firstNode != null) {
            final String firstLine = firstNode.text();
            if (firstLine.startsWith(" ")) {
                // Only one leading ordinary space is removed; a leading non-breaking space stays,
                // since startsWith checks for U+0020 only.
                final String append = firstLine.replaceFirst(" ", "");
                firstNode.text(append);
            }
        }

        return doc.html();
    }

    /**
     * Return the text after stripping 'line' from the start of the text, or an empty string
     * if the text equals 'line'.
     */
    public static String stripPrefix(final String line, final String text) {
        // The line must be followed by CR or LF to count as the first line; trim then removes that
        // break and any whitespace at both ends of the rest, e.g. line Title and text
        // Title\r\nBody give Body.
        if (text.startsWith(line + "\r") || text.startsWith(line + "\n")) {
            return text.substring(line.length()).trim();
        } else {
            // Text that starts with line but goes on in the same line, such as Titled for Title,
            // falls through and is returned unchanged.
            if (text.equals(line)) {
                return "";
            }
        }
        return text;
    }

    /**
     * Set the first line if text body's first line isn't already that.
     */
    public static String joinLines(final String line, final String text) {
        // A null or empty line leaves text as it is.
        if (TextUtils.isEmpty(line)) {
            return text;
        }

        // With no text, the line alone is returned, with no trailing line break.
        if (TextUtils.isEmpty(text)) {
            return line;
        }

        // Skips the prefix when text already starts with line followed by CR or LF, or is line
        // itself, so repeated calls don't stack copies; e.g. A and B give A\r\nB, and joining A to
        // that again returns it unchanged, while stripPrefix("A", "A\r\nB") gives back B.
        return text.startsWith(line + "\r") || text.startsWith(line + "\n") || text.equals(line) ?
                text :
                line + "\r\n" + text;
    }

    @SuppressWarnings("ConstantConditions")
    public static Document parseHtml(final String html) {
        // Null is parsed as empty input, giving an empty document rather than an exception.
        final Document doc = Jsoup.parse(html != null ? html : "");
        final Document.OutputSettings settings = doc.outputSettings();
        Objects.requireNonNull(settings);
        settings.indentAmount(0);
        // With pretty printing off, html() keeps the original whitespace and line breaks instead
        // of reindenting the markup.
        settings.prettyPrint(false);
        return doc;
    }

    /**
     * Returns node itself when it is a TextNode. Otherwise it recurses, in order, into each node
     * that childNodes() yields and returns the first match. Returns null for a null node or when nothing
     * matches.
     */
    public static TextNode findTextNode(final Node node) {
        if (node == null) {
            return null;
        }

        // Any text node counts, including one of only whitespace, so callers may receive blank
        // text.
        if (node instanceof TextNode) {
            return (TextNode) node;
        }

        TextNode textNode;
        for (final Node child : node.childNodes()) {
            textNode = findTextNode(child);
            if (textNode != null) {
                return textNode;
            }
        }

        return null;
    }

    /**
     * Builds an Exchange recurrence from the item's rule string and start date. The start is
     * treated as UTC and moved to the default zone; FREQ picks the pattern, and
     * regenerateRecurrence picks the regeneration variant, which uses only start and interval.
     * Returns null when the rule is empty, its frequency is none of DAILY, WEEKLY, MONTHLY or
     * YEARLY, parts a pattern needs are missing, or parsing throws before a pattern is built.
     */
    public static Recurrence parseRecurrence(final TaskItem item) {
        Recurrence result = null;
        // Logged on every call, before the empty-rule check.
        AppLog.logErrorTagged("items-sync", "createRecurrence", null);
        if (TextUtils.isEmpty(item.recurrenceRule)) {
            return null;
        }

        Recur rule;
        WeekDay shortDay;

        try {
            final long startDate = item.recurrenceStartDate;
            final long localStart = AppHelpers.convertTimeZone(startDate,
                    TimeZone.getTimeZone("UTC"),
                    TimeZone.getDefault());

            final Date start = new Date(localStart);
            // Recur throws ParseException on text it can't parse; the catch below then leaves
            // result null.
            rule = new Recur(item.recurrenceRule);

            final String frequency = rule.getFrequency();
            if ("DAILY".equals(frequency)) {
                if (item.regenerateRecurrence) {
                    result = new Recurrence.DailyRegenerationPattern(start, rule.getInterval());
                } else {
                    result = new Recurrence.DailyPattern(start, rule.getInterval());
                }
            } else if ("WEEKLY".equals(frequency)) {
                if (item.regenerateRecurrence) {
                    result = new Recurrence.WeeklyRegenerationPattern(start, rule.getInterval());
                } else {
                    // Every BYDAY entry is mapped by its day alone, with any offset ignored; e.g.
                    // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE gives Monday and Wednesday every 2 weeks,
                    // and an unknown day becomes DayOfTheWeek.Day.
                    final List<WeekDay> day = rule.getDayList();

                    int i = 0;
                    final DayOfTheWeek[] days = new DayOfTheWeek[day.size()];
                    for (final WeekDay weekDay : day) {
                        days[i] = toWeekday(weekDay);
                        i++;
                    }
                    result = new Recurrence.WeeklyPattern(start, rule.getInterval(), days);
                }
            } else if ("MONTHLY".equals(frequency)) {
                if (item.regenerateRecurrence) {
                    result = new Recurrence.MonthlyRegenerationPattern(start, rule.getInterval());
                } else {
                    // BYDAY wins over BYMONTHDAY and only its first entry is used; the entry's
                    // offset gives the week, so BYDAY=2TU means the second Tuesday and -1FR the
                    // last Friday, while an offset outside 1 to 4 also maps to the last week.
                    final List<WeekDay> day = rule.getDayList();
                    if (day != null && !day.isEmpty()) {
                        shortDay = day.get(0);
                        if (shortDay != null) {
                            result = new Recurrence.RelativeMonthlyPattern(
                                    start,
                                    rule.getInterval(),
                                    toWeekday(shortDay),
                                    toDayOfTheWeekIndex(shortDay.getOffset()));
                        }
                    } else {
                        // Without BYDAY the first BYMONTHDAY is the day, e.g. BYMONTHDAY=15 gives
                        // day 15; with neither part, result stays null.
                        final List<Integer> month = rule.getMonthDayList();
                        if (month != null && !month.isEmpty()) {
                            result = new Recurrence.MonthlyPattern(start, rule.getInterval(), month.get(0));
                        }
                    }
                }
            } else if ("YEARLY".equals(frequency)) {
                if (item.regenerateRecurrence) {
                    result = new Recurrence.YearlyRegenerationPattern(start, rule.getInterval());
                } else {
                    // A missing BYMONTH is filled in on the rule itself with the start's month, as
                    // RFC 5545 reads it, before use, and its first entry is taken as the month.
                    List<Integer> month = rule.getMonthList();
                    // Only a list that exists but is empty is filled; Calendar.MONTH counts from
                    // 0, so a start in March adds 3. The Calendar uses the default zone, as start
                    // does.
                    if (month != null && month.isEmpty()) {
                        final Calendar calendar = Calendar.getInstance();
                        calendar.setTime(start);
                        month.add(calendar.get(Calendar.MONTH) + 1);
                    }
                    final List<Integer> day = rule.getMonthDayList();
                    // A yearly rule needs a BYMONTHDAY, else result stays null; only the first
                    // month and day are used and YearlyPattern takes no interval here, e.g.
                    // BYMONTHDAY=25 with a December start gives December 25.
                    if (month != null && !month.isEmpty() && day != null && !day.isEmpty()) {
                        result = new Recurrence.YearlyPattern(
                                start,
                                toMonth(month.get(0)),
                                day.get(0));
                    }
                }
            }

            // an UNTIL date replaces any occurrence count
            if (rule.getUntil() != null && result != null) {
                // The end date clears the occurrence count.
                result.setEndDate(rule.getUntil());
            }

            // Applied after the end date, so with both UNTIL and COUNT the count is set last; a
            // count that isn't positive is skipped.
            if (rule.getCount() > 0 && result != null) {
                result.setNumberOfOccurrences(rule.getCount());
            }
        } catch (final ParseException e) {
            // Both exceptions are logged and swallowed; a pattern built before the throw is still
            // returned.
            AppLog.logInfoTagged("items-sync", "ParseException", e);
        } catch (final ArgumentOutOfRangeException e) {
            AppLog.logInfoTagged("items-sync", "ArgumentOutOfRangeException", e);
        }

        return result;
    }

    /**
     * True when the server item and the local task carry the same recurrence: both without a rule,
     * or the text from recurrenceToRule equal to item.recurrenceRule with the same UTC start. The
     * comparison is of exact text, so part order counts, and a regeneration pattern renders the
     * same as the plain one. A ServiceLocalException while reading the property gives false.
     */
    public static boolean matchesRecurrence(final Item details, final TaskItem item) {
        boolean result = false;
        String rule = "";
        long epoc = 0;

        try {
            final Recurrence r = (Recurrence) details.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.Recurrence);
            if (r != null) {
                // Without a server recurrence, rule stays empty and epoc 0, so only a task with no
                // rule matches.
                epoc = AppHelpers.toUtcTime(r.getStartDate().getTime());
                rule = recurrenceToRule(r);
            }

            // If just one side has a rule they can't be equal, since equals compares against the
            // other side's empty or null text.
            if (!TextUtils.isEmpty(rule) || !TextUtils.isEmpty(item.recurrenceRule)) {
                if (rule.equals(item.recurrenceRule) && //rule
                        item.recurrenceStartDate == epoc) { //start date
                    result = true;
                }
            } else {
                //asked if item matches, so, yes.
                result = true;
            }
        } catch (final ServiceLocalException ignored) {
            AppLog.emit(14, "items-sync", null, "failed to get recurrence details", ignored);
        }

        return result;
    }

    /**
     * Compares the two-letter name of the ical4j day; any other name yields DayOfTheWeek.Day.
     */
    @SuppressWarnings("WeakerAccess")
    public static DayOfTheWeek toWeekday(final WeekDay day) {
        if ("MO".equals(day.getDay().name())) {
            return DayOfTheWeek.Monday;
        }
        if ("TU".equals(day.getDay().name())) {
            return DayOfTheWeek.Tuesday;
        }
        if ("WE".equals(day.getDay().name())) {
            return DayOfTheWeek.Wednesday;
        }
        if ("TH".equals(day.getDay().name())) {
            return DayOfTheWeek.Thursday;
        }
        if ("FR".equals(day.getDay().name())) {
            return DayOfTheWeek.Friday;
        }
        if ("SA".equals(day.getDay().name())) {
            return DayOfTheWeek.Saturday;
        }
        if ("SU".equals(day.getDay().name())) {
            return DayOfTheWeek.Sunday;
        }
        return DayOfTheWeek.Day;
    }

    /**
     * Maps a week number of a recurrence rule to the week index; -1 and unknown numbers map to the last week.
     */
    @SuppressWarnings("WeakerAccess")
    private static DayOfTheWeekIndex toDayOfTheWeekIndex(final int week) {
        switch (week) {
            case 1:
                return DayOfTheWeekIndex.First;
            case 2:
                return DayOfTheWeekIndex.Second;
            case 3:
                return DayOfTheWeekIndex.Third;
            case 4:
                return DayOfTheWeekIndex.Fourth;
            case -1:
                return DayOfTheWeekIndex.Last;
        }

        return DayOfTheWeekIndex.Last;
    }

    /**
     * Maps a week index to the week number of a recurrence rule; the last week is -1.
     */
    public static int toWeekIndex(final DayOfTheWeekIndex week) {
        // Switches on the ordinal, so the mapping follows the enum's declaration order; ordinal 0
        // and any ordinal past 4 give 1.
        switch (week.ordinal()) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return -1;
        }

        return 1;
    }

    private static String weekdayToCode(final DayOfTheWeek what) {
        // Ordinals 0 to 6 are read as Sunday to Saturday in declaration order; any later ordinal
        // gives an empty string, which the relative monthly and yearly branches of
        // recurrenceToRule check before writing BYDAY.
        switch (what.ordinal()) {
            case 0:
                return "SU";

            case 1:
                return "MO";

            case 2:
                return "TU";

            case 3:
                return "WE";

            case 4:
                return "TH";

            case 5:
                return "FR";

            case 6:
                return "SA";
        }

        return "";
    }

    @SuppressWarnings("WeakerAccess")
    public static Month toMonth(final int month) {
        // Numbers outside 1 to 12, such as 0 or 13, give January.
        switch (month) {
            case 1:
                return Month.January;
            case 2:
                return Month.February;
            case 3:
                return Month.March;
            case 4:
                return Month.April;
            case 5:
                return Month.May;
            case 6:
                return Month.June;
            case 7:
                return Month.July;
            case 8:
                return Month.August;
            case 9:
                return Month.September;
            case 10:
                return Month.October;
            case 11:
                return Month.November;
            case 12:
                return Month.December;
        }

        return Month.January;
    }

    public static int monthToNumber(Month what) {
        // Works on the ordinal, so it assumes January to December are declared first and in that
        // order; ordinal 0 and any ordinal past 11 give 1.
        switch (what.ordinal()) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            case 9:
                return 10;
            case 10:
                return 11;
            case 11:
                return 12;
        }

        return 1;
    }

    @SuppressWarnings("StringBuilderRepetition")
    public static String recurrenceToRule(final Recurrence r) {
        final StringBuilder result = new StringBuilder();

        if (r instanceof Recurrence.DailyPattern) {
            final Recurrence.DailyPattern daily = (Recurrence.DailyPattern) r;

            //daily recurrence
            result.append("FREQ=DAILY");
            appendRecurrenceBounds(r, result);
            if (daily.getInterval() > 0) {
                result.append(";");
                result.append("INTERVAL=");
                result.append(daily.getInterval());
            }
        } else {
            if (r instanceof Recurrence.DailyRegenerationPattern) {
                final Recurrence.DailyRegenerationPattern dailyWeekday = (Recurrence.DailyRegenerationPattern) r;

                //daily recurrence with regeneration
                result.append("FREQ=DAILY");
                appendRecurrenceBounds(r, result);
                if (dailyWeekday.getInterval() > 0) {
                    result.append(";");
                    result.append("INTERVAL=");
                    result.append(dailyWeekday.getInterval());
                }

            } else {
                if (r instanceof Recurrence.MonthlyPattern) {
                    final Recurrence.MonthlyPattern monthly = (Recurrence.MonthlyPattern) r;

                    //monthly recurrence
                    result.append("FREQ=MONTHLY");
                    appendRecurrenceBounds(r, result);
                    if (monthly.getInterval() > 0) {
                        result.append(";");
                        result.append("INTERVAL=");
                        result.append(monthly.getInterval());
                    }

                    // If the day of month can't be read, the exception is logged and BYMONTHDAY
                    // left out, keeping FREQ and INTERVAL.
                    try {
                        final Integer dayOfMonth = monthly.getDayOfMonth();
                        final int day = dayOfMonth;
                        result.append(";");
                        result.append("BYMONTHDAY=");
                        result.append(day);
                    } catch (final ServiceValidationException ignore) {
                        AppLog.logVerboseTagged("items-sync", "failed to get day of month", ignore);
                    }

                } else {
                    if (r instanceof Recurrence.MonthlyRegenerationPattern) {
                        final Recurrence.MonthlyRegenerationPattern monthlyWeekday = (Recurrence.MonthlyRegenerationPattern) r;

                        //monthly recurrence with regeneration
                        result.append("FREQ=MONTHLY");
                        appendRecurrenceBounds(r, result);
                        if (monthlyWeekday.getInterval() > 0) {
                            result.append(";");
                            result.append("INTERVAL=");
                            result.append(monthlyWeekday.getInterval());
                        }

                    } else {
                        if (r instanceof Recurrence.RelativeMonthlyPattern) {
                            final Recurrence.RelativeMonthlyPattern monthlyFirst = (Recurrence.RelativeMonthlyPattern) r;

                            //monthly recurrence on the nth day of week
                            result.append("FREQ=MONTHLY");
                            appendRecurrenceBounds(r, result);
                            if (monthlyFirst.getInterval() > 0) {
                                result.append(";");
                                result.append("INTERVAL=");
                                result.append(monthlyFirst.getInterval());
                            }

                            try {
                                final DayOfTheWeek day = monthlyFirst.getDayOfTheWeek();
                                final String dayName = weekdayToCode(day);
                                if (!TextUtils.isEmpty(dayName)) {
                                    final DayOfTheWeekIndex week = monthlyFirst.getDayOfTheWeekIndex();
                                    // E.g. the second Tuesday gives BYDAY=2TU and the last Friday
                                    // BYDAY=-1FR, the forms parseRecurrence reads back, given the
                                    // enum order toWeekIndex relies on.
                                    final int weekIndex = toWeekIndex(week);

                                    if (weekIndex == 0) {
                                        result.append(";");
                                        result.append("BYDAY=");
                                        result.append(dayName);
                                    } else {
                                        result.append(";");
                                        result.append("BYDAY=");
                                        result.append(weekIndex);
                                        result.append(dayName);
                                    }
                                }
                            } catch (final ServiceValidationException ignore) {
                                AppLog.logVerboseTagged("items-sync", "failed to get day of week", ignore);
                            }

                        } else {
                            if (r instanceof Recurrence.WeeklyPattern) {
                                final Recurrence.WeeklyPattern weekly = (Recurrence.WeeklyPattern) r;

                                //weekly recurrence (day:mo,tu,we,th,fr,sa,su)
                                result.append("FREQ=WEEKLY");
                                appendRecurrenceBounds(r, result);
                                if (weekly.getInterval() > 0) {
                                    result.append(";");
                                    result.append("INTERVAL=");
                                    result.append(weekly.getInterval());
                                }

                                final DayOfTheWeekCollection days = weekly.getDaysOfTheWeek();
                                // BYDAY= is written only for a non-empty collection; days follow
                                // in the collection's order, comma-separated, e.g. Monday and
                                // Wednesday every week give FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE.
                                if (days.getCount() > 0) {
                                    result.append(";");
                                    result.append("BYDAY=");
                                }

                                for (final Iterator<DayOfTheWeek> iterator = days.iterator(); iterator.hasNext(); ) {
                                    final DayOfTheWeek dayOfWeek = iterator.next();
                                    result.append(weekdayToCode(dayOfWeek));
                                    if (iterator.hasNext()) {
                                        result.append(',');
                                    }
                                }
                            } else {
                                if (r instanceof Recurrence.WeeklyRegenerationPattern) {
                                    final Recurrence.WeeklyRegenerationPattern weeklyRegens = (Recurrence.WeeklyRegenerationPattern) r;

                                    //weekly recurrence with regeneration
                                    result.append("FREQ=WEEKLY");
                                    appendRecurrenceBounds(r, result);
                                    if (weeklyRegens.getInterval() > 0) {
                                        result.append(";");
                                        result.append("INTERVAL=");
                                        result.append(weeklyRegens.getInterval());
                                    }
                                } else {
                                    if (r instanceof Recurrence.YearlyPattern) {
                                        final Recurrence.YearlyPattern yearly = (Recurrence.YearlyPattern) r;

                                        //yearly recurrence
                                        result.append("FREQ=YEARLY");
                                        appendRecurrenceBounds(r, result);

                                        try {
                                            // Month and day are both read before anything is
                                            // appended, so if either getter throws, neither
                                            // BYMONTH nor BYMONTHDAY is written; no INTERVAL is
                                            // written for this pattern. E.g. December 25 gives
                                            // FREQ=YEARLY;BYMONTH=12;BYMONTHDAY=25.
                                            final Month month = yearly.getMonth();
                                            final int mon = monthToNumber(month);
                                            final Integer dayOfMonth = yearly.getDayOfMonth();
                                            final int day = dayOfMonth;

                                            result.append(";");
                                            result.append("BYMONTH=");
                                            result.append(mon);
                                            result.append(";");
                                            result.append("BYMONTHDAY=");
                                            result.append(day);

                                        } catch (final ServiceValidationException ignore) {
                                            //yearly needs both MONTHDAY && MONTH fields.
                                            AppLog.logVerboseTagged("items-sync", "failed to get month", ignore);
                                        }

                                    } else {
                                        if (r instanceof Recurrence.YearlyRegenerationPattern) {
                                            final Recurrence.YearlyRegenerationPattern yearlyRegen = (Recurrence.YearlyRegenerationPattern) r;

                                            //yearly recurrence with regeneration
                                            result.append("FREQ=YEARLY");
                                            appendRecurrenceBounds(r, result);
                                            if (yearlyRegen.getInterval() > 0) {
                                                result.append(";");
                                                result.append("INTERVAL=");
                                                result.append(yearlyRegen.getInterval());
                                            }
                                        } else {
                                            if (r instanceof Recurrence.RelativeYearlyPattern) {
                                                final Recurrence.RelativeYearlyPattern yearlyWeekday = (Recurrence.RelativeYearlyPattern) r;

                                                //yearly recurrence (every !#! day of !! month)
                                                result.append("FREQ=YEARLY");
                                                appendRecurrenceBounds(r, result);

                                                try {
                                                    // BYMONTH is written only together with BYDAY, and
                                                    // only when the weekday maps to a code; e.g. the
                                                    // fourth Thursday of November gives
                                                    // FREQ=YEARLY;BYMONTH=11;BYDAY=4TH.
                                                    final Month month = yearlyWeekday.getMonth();
                                                    final int mon = monthToNumber(month);

                                                    final DayOfTheWeek day = yearlyWeekday.getDayOfTheWeek();
                                                    final String dayName = weekdayToCode(day);
                                                    if (!TextUtils.isEmpty(dayName)) {
                                                        final DayOfTheWeekIndex week = yearlyWeekday.getDayOfTheWeekIndex();
                                                        final int weekIndex = toWeekIndex(week);
                                                        if (weekIndex != 0) {
                                                            result.append(";");
                                                            result.append("BYMONTH=");
                                                            result.append(mon);
                                                            result.append(";");
                                                            result.append("BYDAY=");
                                                            result.append(weekIndex);
                                                            result.append(dayName);
                                                        } else {
                                                            result.append(";");
                                                            result.append("BYMONTH=");
                                                            result.append(mon);
                                                            result.append(";");
                                                            result.append("BYDAY=");
                                                            result.append(dayName);
                                                        }
                                                    }

                                                } catch (final ServiceValidationException ignore) {
                                                    AppLog.logVerboseTagged("items-sync", "failed to get month", ignore);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result.toString();
    }

    /**
     * Appends UNTIL as an eight-digit date with the time of day dropped, then COUNT when it is set
     * and positive; a pattern with both gets both, and one with neither gets nothing.
     */
    public static void appendRecurrenceBounds(final Recurrence r, final StringBuilder builder) {
        final Date until = r.getEndDate();
        if (until != null) {
            builder.append(";");
            builder.append("UNTIL=");
            builder.append(dateFormat.format(until));
        }

        final Integer count = r.getNumberOfOccurrences();
        if (count != null && count > 0) {
            builder.append(";");
            builder.append("COUNT=");
            builder.append(count);
        }
    }

}
