/*
 * Works entirely through the TaskReminderManager passed in, using its taskProvider, lastEndTime,
 * context and packageName. A sweep that finds no rows, or gets no cursor, sends nothing and arms
 * no alarm. A failed query or read logs and returns before the delete, so those rows are seen
 * again on a later run. The alarm for the next reminder is set before the service intent is
 * started.
 */
package app.tasks.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.gcs2.AppLog;
import app.tasks.provider.ReminderColumns;

import com.garrobex.task.reminder.TaskReminderManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads every pending reminder change, sorts the ids by status, removes the rows it read, then
 * hands the id lists to ReminderService and arms the next alarm.
 */
public final class ReminderSweeper implements Runnable {
    public final TaskReminderManager reminderManager;

    public ReminderSweeper(TaskReminderManager reminderManager) {
        this.reminderManager = reminderManager;
    }

    @Override
    public final void run() {
        TaskReminderManager reminderManager = this.reminderManager;
        Uri reminderUri = TaskReminderManager.reminderUri;
        // These three stay null until a row is found; they are used only when totalCount is above
        // zero, which guarantees they were created.
        ArrayList remindersToClear = null;
        ArrayList remindersToUpdate = null;
        ArrayList remindersToInsert = null;
        int totalCount = 0;
        // Holds the ids as strings, ready to serve as the delete selection arguments.
        ArrayList<String> readIds = new ArrayList<>();
        try {
            // An empty selection and null arguments read every row of the reminder table.
            Cursor reminderCursor = reminderManager.taskProvider.query(TaskReminderManager.reminderUri, ReminderColumns.REMINDER_PROJECTION, "", null, null);
            if (reminderCursor != null) {
                try {
                    totalCount = reminderCursor.getCount();
                    AppLog.logErrorFormat(reminderManager, "TaskReminderManager", "sweepReminderTable: %d deltas", totalCount);
                    if (totalCount > 0) {
                        remindersToInsert = new ArrayList();
                        remindersToUpdate = new ArrayList();
                        remindersToClear = new ArrayList();
                        int idIndex = reminderCursor.getColumnIndex("_id");
                        int statusIndex = reminderCursor.getColumnIndex("status");
                        boolean moreRows = reminderCursor.moveToFirst();
                        while (moreRows) {
                            int id = reminderCursor.getInt(idIndex);
                            readIds.add(String.valueOf(id));
                            // Status 0 clears, 1 updates and 2 inserts; an id with any other
                            // status lands in no list, but it is still in readIds and so gets
                            // deleted.
                            switch (reminderCursor.getInt(statusIndex)) {
                                case 0:
                                    remindersToClear.add(id);
                                    break;
                                case 1:
                                    remindersToUpdate.add(id);
                                    break;
                                case 2:
                                    remindersToInsert.add(id);
                                    break;
                            }
                            moreRows = reminderCursor.moveToNext();
                        }
                    }
                } catch (Throwable failure) {
                    try {
                        reminderCursor.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }
                    throw failure;
                }
                reminderCursor.close();
            }
        } catch (Exception e) {
            AppLog.logInfoFormatWithThrowable(reminderManager, "TaskReminderManager", e, "checkNotificationTable: failed");
            return;
        }
        // Removes only the reminder rows read above; rows written after the query stay for the
        // next sweep.
        if (!readIds.isEmpty()) {
            // For the three ids 4, 9 and 12 this yields "?,?,?", giving the selection "_id IN
            // (?,?,?)" with arguments "4", "9" and "12".
            String placeholders = TextUtils.join(",", Collections.nCopies(readIds.size(), "?"));
            // The delete sits outside the try, so a failure here propagates out of run before any
            // intent is sent.
            reminderManager.taskProvider.delete(TaskReminderManager.reminderUri, "_id IN (" + placeholders + ")", readIds.toArray(new String[0]));
        }
        if (totalCount > 0) {
            Intent i = new Intent("com.garrobex.intent.action.TASK_REMINDER_DATA_CHANGED");
            i.putExtra("EXTRA_END_TIME", reminderManager.lastEndTime);
            i.setClassName(reminderManager.packageName, "com.garrobex.gd.tasks.service.ReminderService");
            if (!remindersToInsert.isEmpty()) {
                i.putIntegerArrayListExtra("EXTRA_INSERT_IDS", remindersToInsert);
            }
            if (!remindersToUpdate.isEmpty()) {
                i.putIntegerArrayListExtra("EXTRA_UPDATE_IDS", remindersToUpdate);
            }
            if (!remindersToClear.isEmpty()) {
                i.putIntegerArrayListExtra("EXTRA_CLEAR_IDS", remindersToClear);
            }
            // A null result means there is no upcoming reminder, so no alarm is set and nextAt is
            // logged as null.
            Pair<Long, PendingIntent> nextReminder = reminderManager.findNextReminder(reminderManager.lastEndTime);
            Long nextAt = null;
            if (nextReminder != null) {
                Context context = reminderManager.context;
                // Alarm type 0 is RTC_WAKEUP: triggerAt is in wall-clock milliseconds, and the
                // alarm may fire while the device is idle.
                long triggerAt = nextReminder.first.longValue();
                PendingIntent pendingIntent = (PendingIntent) nextReminder.second;
                ((AlarmManager) context.getSystemService("alarm")).setAndAllowWhileIdle(0, triggerAt, pendingIntent);
                nextAt = nextReminder.first;
            }
            AppLog.logWarningFormat(reminderManager, "TaskReminderManager", "updateNotifications: now=%d next update at %s", Long.valueOf(System.currentTimeMillis()), nextAt);
            // Runs after the alarm call, so the next alarm is already set even if starting the
            // service fails.
            reminderManager.startReminderService(i);
        }
    }
}
