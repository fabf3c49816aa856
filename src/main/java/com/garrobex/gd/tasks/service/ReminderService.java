/*
 * Posts, reposts or clears task reminder notifications for work handed to it. onHandleWork picks a
 * path by the intent's action. The data-changed action cancels the cleared ids, then cancels and
 * requeries each inserted or updated task. Any other action queries the whole task table for the
 * window from EXTRA_START_TIME to EXTRA_END_TIME. Both paths end in postDue, and all notifications
 * share NOTIFICATION_TAG with the task id as their id, so cancel and notify act on the same entry.
 */
package com.garrobex.gd.tasks.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.tasks.provider.TaskContract;

import com.garrobex.gd.notes.R;

import java.util.ArrayList;

/**
 * Posts the task reminder notifications. TaskReminderManager and ReminderSweeper hand it their
 * work: a time window (a fired alarm, or start-up) whose due reminders are posted, or the ids of
 * tasks whose reminder changed, which are posted again when due and cleared otherwise.
 */
public class ReminderService extends JobIntentService {

    /**
     * Paired with the task id as notification id, so cancelling or reposting a task touches only
     * that task's notification.
     */
    public static final String NOTIFICATION_TAG = "task_reminder";

    public static final String CHANNEL_ID = "notification_channel_general";

    /** Tasks with a live reminder that falls in the window (start, end]. */
    public static final String DUE_SELECTION =
            "reminder_set AND NOT deleted AND NOT complete AND reminder_date > ? AND reminder_date <= ?";

    /**
     * Column order is fixed: postDue reads index 0 as id, 1 as title and 2 as reminder time.
     */
    public static final String[] PROJECTION = {"_id", "subject", "reminder_date"};

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // When the intent carries no end time, the window ends now.
        long end = intent.getLongExtra("EXTRA_END_TIME", System.currentTimeMillis());
        if ("com.garrobex.intent.action.TASK_REMINDER_DATA_CHANGED".equals(intent.getAction())) {
            ArrayList<Integer> cleared = intent.getIntegerArrayListExtra("EXTRA_CLEAR_IDS");
            if (cleared != null) {
                for (Integer id : cleared) {
                    manager.cancel(NOTIFICATION_TAG, id);
                }
            }
            ArrayList<Integer> changed = new ArrayList<>();
            addAll(changed, intent.getIntegerArrayListExtra("EXTRA_INSERT_IDS"));
            addAll(changed, intent.getIntegerArrayListExtra("EXTRA_UPDATE_IDS"));
            for (Integer id : changed) {
                // Cancelling first removes a notification whose reminder moved or ended; postDue
                // reposts only if the row still matches. With start 0, a reminder at 1000 and end
                // 5000 posts, while one at 9000 stays cleared.
                manager.cancel(NOTIFICATION_TAG, id);
                postDue(manager, ContentUris.withAppendedId(TaskContract.TASK_URI, id), 0L, end);
            }
        } else {
            // A start of 0 lets every live reminder up to end count as due.
            postDue(manager, TaskContract.TASK_URI, intent.getLongExtra("EXTRA_START_TIME", 0L), end);
        }
    }

    /**
     * A missing extra is null and adds nothing.
     */
    private static void addAll(ArrayList<Integer> to, ArrayList<Integer> ids) {
        if (ids != null) {
            to.addAll(ids);
        }
    }

    private void postDue(NotificationManager manager, Uri uri, long start, long end) {
        Cursor cursor = getContentResolver().query(uri, PROJECTION, DUE_SELECTION,
                new String[]{String.valueOf(start), String.valueOf(end)}, null);
        // A null cursor posts nothing.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle(cursor.getString(1))
                        .setContentText(getString(R.string.task_reminder_text))
                        .setWhen(cursor.getLong(2))
                        .setShowWhen(true)
                        .setAutoCancel(true)
                        .build();
                // Notifying with the same tag and id replaces any notification already shown for
                // that task.
                manager.notify(NOTIFICATION_TAG, cursor.getInt(0), notification);
            }
        } finally {
            // Closed in finally, so a failure while building a notification still releases the
            // cursor.
            cursor.close();
        }
    }
}
