/*
 * Drives the app's tasks content provider through the ContentResolver under Robolectric. Each test
 * writes rows with insert, reads one column back with column, and asserts what the provider stored
 * or worked out. Setup clears Jobs, starts the app and taps the EULA accept button before any
 * provider call. Adding caller_is_syncadapter=true to a URI makes a call as the sync adapter; with
 * it the tests expect to see soft-deleted rows and to insert with a server id. The reminder tests
 * then call Phone.settle and Jobs.run after each change and check the shadow alarm and
 * notification managers.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import app.tasks.provider.ListItemContract;
import app.tasks.provider.TaskContract;

/** The tasks data side through the ContentResolver, as the app joins itself. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Projection for list-item queries; sectionsComeBackInOrder passes it with the due_date and
     * priority sort orders.
     */
    private static final String[] LIST_COLUMNS = {"_id", "primary_text", "secondary_text", "tertiary_text", "timestamp", "state"};

    /**
     * Set in startAsNewUser before every test, so each test gets the resolver only after the EULA
     * has been accepted.
     */
    private ContentResolver resolver;

    /**
     * Jobs.clear comes before the app starts, and the EULA is accepted before the resolver is
     * taken.
     */
    @Before
    public void startAsNewUser() {
        Jobs.clear();
        Phone.tap(Phone.start(), R.id.eula_accept);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Pairs alternate column name and value, so {"subject", "Pay rent"} puts subject=Pay rent. An
     * odd count throws ArrayIndexOutOfBoundsException. A value that is not a Long, Integer or
     * String fails the String cast. A null result from the provider fails the test and shows the
     * values that were sent.
     */
    private Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Java boxes long expressions such as now - 3 * day as Long and plain int literals
            // such as 1 as Integer, so each one reaches the matching ContentValues.put overload.
            if (value instanceof Long) {
                values.put((String) pairs[i], (Long) value);
            } else if (value instanceof Integer) {
                values.put((String) pairs[i], (Integer) value);
            } else {
                values.put((String) pairs[i], (String) value);
            }
        }
        Uri inserted = resolver.insert(uri, values);
        assertNotNull("insert " + values, inserted);
        return inserted;
    }

    /**
     * Returns the named column as text from every row in cursor order, and closes the cursor even
     * when an assert fails. The name must be in the projection, or getColumnIndexOrThrow throws.
     * Integer columns come back as decimal text, which is why flags are compared with "1".
     */
    private List<String> column(Uri uri, String[] projection, String name, String sortOrder) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, null, null, sortOrder)) {
            assertNotNull("query " + uri, cursor);
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    /**
     * Appends caller_is_syncadapter=true to any URI; buildUpon leaves the rest of the URI as it
     * was.
     */
    private static Uri asSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * The test expects an app-side update to set dirty to 1. It also expects delete to hide the
     * row from ordinary queries while the row stays, flagged deleted=1, for sync-adapter queries.
     */
    @Test
    public void taskIsCreatedReadUpdatedAndSoftDeleted() {
        Uri task = insert(TaskContract.TASK_URI, "subject", "Pay rent", "body", "By Friday");
        assertEquals(Arrays.asList("Pay rent"), column(task, new String[]{"subject"}, "subject", null));

        ContentValues change = new ContentValues();
        change.put("subject", "Pay the rent");
        assertEquals(1, resolver.update(task, change, null, null));
        String[] state = {"subject", "dirty", "deleted"};
        assertEquals(Arrays.asList("Pay the rent"), column(task, state, "subject", null));
        assertEquals(Arrays.asList("1"), column(task, state, "dirty", null));

        // Counts one row deleted, but the row is kept rather than removed, as the next two asserts
        // show.
        assertEquals(1, resolver.delete(task, null, null));
        assertEquals(0, column(task, state, "subject", null).size());
        assertEquals(Arrays.asList("1"), column(asSyncAdapter(task), state, "deleted", null));
    }

    @Test
    public void bodyOverItsLimitIsKeptAsAFileAndMarked() {
        // 2,048,000 characters of 'x', which the test expects to be over the provider's body
        // limit, so the text goes to a file instead of the column.
        char[] big = new char[2048000];
        Arrays.fill(big, 'x');
        // Inserted as the sync adapter with syncServerId srv-1. The file name in the assert below
        // is that id.
        Uri task = insert(asSyncAdapter(TaskContract.TASK_URI),
                "syncServerId", "srv-1", "subject", "Long report", "body", new String(big));
        String[] columns = {"body", "dirty"};
        // The body column now holds a file URI string, not the text.
        Uri file = Uri.parse(column(task, columns, "body", null).get(0));
        assertEquals("file:///securestore/tasks/srv-1", file.toString());
        // A dirty value of 4 is what the test expects after a sync-adapter insert whose body was
        // moved to a file.
        assertEquals(Arrays.asList("4"), column(task, columns, "dirty", null));

        ContentValues shorter = new ContentValues();
        shorter.put("body", "Summary only");
        assertEquals(1, resolver.update(task, shorter, null, null));
        // An app-side update of that row then reads dirty as 17.
        assertEquals(Arrays.asList("17"), column(task, columns, "dirty", null));
        FileStorage storage = ServiceLocator.resolve(FileStorage.class);
        // The shorter body still goes to the same file, read back through the FileStorage that
        // ServiceLocator resolves.
        assertEquals("Summary only", storage.readString(file, StandardCharsets.UTF_8));
    }

    @Test
    public void searchFindsTheTaskByAWordOfItsBody() {
        insert(TaskContract.TASK_URI, "subject", "Groceries", "body", "milk and bread");
        insert(TaskContract.TASK_URI, "subject", "Dentist", "body", "Tuesday morning");
        // Query path is LIST_ITEM_URI/filter/milk. Only the Groceries body contains the word, so
        // exactly one row is expected.
        Uri search = ListItemContract.LIST_ITEM_URI.buildUpon().appendPath("filter").appendPath("milk").build();
        assertEquals(1, column(search, new String[]{"_id", "primary_text"}, "_id", null).size());
    }

    @Test
    public void sectionsComeBackInOrder() {
        // 86,400,000 ms is 24 hours; due dates are set as whole days from the current time.
        long day = 86_400_000L;
        long now = System.currentTimeMillis();
        insert(TaskContract.TASK_URI, "subject", "No date");
        // Due three days ago but complete=1, so it is expected last, after the undated task, and
        // not among the overdue.
        insert(TaskContract.TASK_URI, "subject", "Done", "utc_due_date", now - 3 * day, "complete", 1);
        insert(TaskContract.TASK_URI, "subject", "Next month", "utc_due_date", now + 35 * day);
        insert(TaskContract.TASK_URI, "subject", "Overdue", "utc_due_date", now - 2 * day);
        insert(TaskContract.TASK_URI, "subject", "Today", "utc_due_date", now);
        assertEquals(Arrays.asList("Overdue", "Today", "Next month", "No date", "Done"),
                column(ListItemContract.LIST_ITEM_URI, LIST_COLUMNS, "primary_text", "due_date"));

        // Ordering by priority: importance 2 comes first and 0 last. Only the two ends are
        // checked, because the five earlier rows keep their default importance.
        insert(TaskContract.TASK_URI, "subject", "Low", "importance", 0);
        insert(TaskContract.TASK_URI, "subject", "High", "importance", 2);
        List<String> byPriority = column(ListItemContract.LIST_ITEM_URI, LIST_COLUMNS, "primary_text", "priority");
        assertEquals("High", byPriority.get(0));
        assertEquals("Low", byPriority.get(byPriority.size() - 1));
    }

    @Test
    public void reminderFiresItsNotificationWhenDue() throws Exception {
        // 3,600,000 ms puts the reminder one hour ahead. Nothing may be posted until the alarm
        // fires.
        long reminderAt = System.currentTimeMillis() + 3_600_000L;
        insert(TaskContract.TASK_URI, "subject", "Call the plumber", "reminder_set", 1, "reminder_date", reminderAt);
        Phone.settle();
        Jobs.run();
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The phone's alarm clock reaches the reminder: the alarm the app set goes off.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Expects the earliest scheduled alarm to be the reminder's, with its exact time. If no
        // alarm was set, this returns null and the next line throws.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(reminderAt, alarm.getTriggerAtMs());
        alarms.fireAlarm(alarm);
        Phone.settle();
        Jobs.run();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Call the plumber", shadowOf(posted.get(0)).getContentTitle().toString());
    }

    @Test
    public void completingATaskClearsItsReminder() throws Exception {
        Uri task = insert(TaskContract.TASK_URI, "subject", "Water the plants",
                "reminder_set", 1, "reminder_date", System.currentTimeMillis() - 60_000L);
        Phone.settle();
        Jobs.run();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        ContentValues done = new ContentValues();
        done.put("complete", 1);
        // Marking the task complete must remove the posted notification after the next settle and
        // Jobs.run.
        assertEquals(1, resolver.update(task, done, null, null));
        Phone.settle();
        Jobs.run();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
