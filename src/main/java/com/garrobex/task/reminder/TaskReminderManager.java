/*
 * Watches writes to the "Tasks" table through the DatabaseOperations callbacks and keeps one exact
 * wake-up alarm armed for the next task reminder. Each insert, update, upsert or delete on that
 * table posts updateRunnable, a ReminderSweeper built with this manager, on the Handler.
 * findNextReminder queries for the earliest reminder_date after a start time among tasks with a
 * reminder set that are neither deleted nor complete, and builds the ACTION_REMINDER broadcast for
 * it. When that broadcast arrives, onReceive searches again from the fired alarm's end time, arms
 * the following alarm, and forwards the intent to the reminder service through JobIntentService.
 */
package com.garrobex.task.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import app.gcs2.AppLog;
import app.database2.DatabaseOperations;
import app.tasks.provider.TaskContract;
import app.data.tasks.query.TaskQueryDefaults;
import app.tasks.reminder.ReminderSweeper;

import com.garrobex.task.provider.TaskProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registers reminders for tasks
 */
public class TaskReminderManager extends BroadcastReceiver implements DatabaseOperations {

    /**
     * Reminders URI
     */
    public static final Uri reminderUri = TaskContract.AUTHORITY_URI.buildUpon().appendPath("reminder").build();

    /**
     * Reminders cursor query sort order
     */
    public static final String sortOrder = String.format("%s ASC", "reminder_date");

    /**
     * Reminders cursor query projection
     */
    public static final String[] projection = {"reminder_date"};

    /**
     * Custom action to handle reminders alarms
     */
    public static final String ACTION_REMINDER = "com.garrobex.intent.action.TASK_REMINDER_FIRED";

    public static final String[] firedActions = {ACTION_REMINDER};

    public TaskProvider taskProvider;

    public Context context;

    public String packageName;

    /**
     * Starts at construction time and then holds the EXTRA_END_TIME of the last handled alarm;
     * initialize sends it as the end of the service's window, which begins at 0.
     */
    public long lastEndTime;

    /**
     * Created on the constructing thread, so that thread's Looper runs updateRunnable.
     */
    public Handler handler;

    public Runnable updateRunnable;

    public TaskReminderManager(Context context, TaskProvider taskProvider) {
        this.taskProvider = taskProvider;
        this.context = context;
        this.packageName = context.getApplicationContext().getPackageName();
        this.lastEndTime = System.currentTimeMillis();
        this.handler = new Handler();
        this.updateRunnable = new ReminderSweeper(this);
    }

    @Override
    public void insertRow(String tableName, long rowId, ContentValues pairs) {
        // Writes to any other table are ignored, so unrelated tables never move the alarm.
        if (tableName.equals("Tasks")) {
            scheduleUpdate();
        }
    }

    @Override
    public void beginTransaction() {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteRows(String tableName, long rowId) {
        if (tableName.equals("Tasks")) {
            scheduleUpdate();
        }
    }

    @Override
    public void updateRows(int colIndex, String tableName, ContentValues cv, String where, String[] whereArgs) {
        if (tableName.equals("Tasks")) {
            scheduleUpdate();
        }
    }

    @Override
    public void setTransactionSuccessful() {
        // not used
    }

    @Override
    public void endTransaction() {
        // not used
    }

    @Override
    public void deleteAll(int colDeleted, String tableName, String where, String[] args) {
        if (tableName.equals("Tasks")) {
            scheduleUpdate();
        }
    }

    @Override
    public void upsertRow(String tableName, long rowId, ContentValues pairs) {
        if (tableName.equals("Tasks")) {
            scheduleUpdate();
        }
    }

    public void initialize() {
        Intent intent = new Intent("com.garrobex.intent.action.REMINDER_MANAGER_INITIALIZED");
        intent.putExtra("EXTRA_START_TIME", 0L);
        intent.putExtra("EXTRA_END_TIME", lastEndTime);
        intent.setClassName(packageName, "com.garrobex.gd.tasks.service.ReminderService");
        startReminderService(intent);

        AppLog.logWarningFormat(this, "TaskReminderManager", "initialize: now=%d", System.currentTimeMillis());
    }

    /**
     * Finds next reminder time
     *
     * @param startTime time to start searching
     *
     * @return pair of time to set an alarm to and an intent to be sent through the alarm
     */
    public final Pair<Long, PendingIntent> findNextReminder(long startTime) {

        long currentTime = System.currentTimeMillis();
        Long reminderDate = null;
        int contextId = TaskQueryDefaults.DEFAULT_CONTEXT_ID;

        // The ascending sort order puts the earliest matching reminder first, so only the first
        // row is read.
        final Cursor cursor = taskProvider.query(TaskContract.TASK_URI, projection, buildSelectString(startTime), null, sortOrder);
        if (cursor != null) {
            try {
                // An empty result leaves reminderDate null, which makes the method return null.
                if (cursor.moveToFirst()) {
                    reminderDate = cursor.getLong(cursor.getColumnIndex("reminder_date"));
                }
            } finally {
                cursor.close();
            }
        }

        Intent intent = new Intent(ACTION_REMINDER);
        intent.putExtra("EXTRA_START_TIME", startTime);
        intent.setPackage(packageName);

        // A null return means no alarm is armed.
        if (reminderDate == null || reminderDate == startTime) {
            return null;
        }

        // never schedule the alarm in the past
        if (reminderDate < currentTime) {
            // Example: if startTime is 1000, the next reminder is 3000 and now is 5000, the alarm
            // is set for 5000 and EXTRA_END_TIME is 5000, so the next search starts after 5000.
            reminderDate = currentTime;
        }

        intent.putExtra("EXTRA_END_TIME", reminderDate.longValue());
        // The action, package and request code 0 stay the same on every call, so one PendingIntent
        // is reused with its extras replaced, and arming it again replaces any earlier alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new Pair<>(reminderDate, pendingIntent);
    }

    private String buildSelectString(Long startTime) {
        ArrayList<String> selectionArr = new ArrayList<>();
        selectionArr.add("reminder_set");
        selectionArr.add(String.format("(NOT %s)", "deleted"));
        selectionArr.add(String.format("(NOT %s)", "complete"));
        if (startTime != null) {
            // Locale.US keeps the digits ASCII. With startTime 1700 the result is "reminder_set
            // AND (NOT deleted) AND (NOT complete) AND reminder_date>1700".
            selectionArr.add(String.format(Locale.US, "%s>%d", "reminder_date", startTime));
        }
        return TextUtils.join(" AND ", selectionArr);
    }

    public final void scheduleUpdate() {
        // Removing before posting keeps at most one pending run, so a burst of writes causes a
        // single sweep.
        handler.removeCallbacks(updateRunnable);
        handler.post(updateRunnable);
    }

    public final void startReminderService(Intent intent) {
        // enqueueWork expects the same job id for the same service component, so 17 must stay
        // fixed.
        JobIntentService.enqueueWork(context, new ComponentName(packageName, "com.garrobex.gd.tasks.service.ReminderService"), 17, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (ACTION_REMINDER.equals(action)) {
            // -1 marks a missing extra; the search then starts at the current time.
            long startTime = intent.getLongExtra("EXTRA_END_TIME", -1L);
            Pair<Long, PendingIntent> reminder = findNextReminder((startTime == -1L) ? System.currentTimeMillis() : startTime);

            // This stores the raw extra, so a missing extra leaves lastEndTime at -1.
            lastEndTime = startTime;
            if (reminder != null) {
                AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.first, reminder.second);
            }

            // The received intent keeps its action and both time extras, so the service gets the
            // window that just fired.
            intent.setClassName(packageName, "com.garrobex.gd.tasks.service.ReminderService");
            startReminderService(intent);

            AppLog.logWarningFormat(this, "TaskReminderManager", "onReceive: now=%d next update at %s", System.currentTimeMillis(), (reminder != null) ? reminder.first : null);
        }
        else {
            AppLog.logError(this, "TaskReminderManager", String.format(Locale.US, "Action %s not supported", action));
        }
    }
}
