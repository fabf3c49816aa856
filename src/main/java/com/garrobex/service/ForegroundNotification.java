/*
 * Builds and updates the ongoing notification that keeps the sync service in the foreground. The
 * single enum instance creates its sync-state receiver and local broadcast manager on first use,
 * so Application.secureContext must already be set. The service posts the notification through
 * startForeground and registers the receiver. The receiver maps each PullSyncing broadcast's state
 * to text and reposts under the same ID, replacing the notification. Its quit button broadcasts to
 * ActionIntentReceiver, and a tap opens the launcher activity chosen by app type.
 */
package com.garrobex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.gcs2.AppConstants;

import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import java.util.Date;

public enum ForegroundNotification {
    // Force single instance
    INSTANCE;

    /**
     * Shared by startForeground and the receiver's notify call, so each update replaces the
     * foreground notification instead of adding one.
     */
    public static final int NOTIFICATION_ID = 12333;

    private BroadcastReceiver receiver;
    private LocalBroadcastManager localBroadcastManager;

    {
        // Runs once, when INSTANCE is created, so every caller shares this receiver and manager.
        receiver = prepareReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(Application.secureContext);
    }

    public static Notification getNotification() {
        return INSTANCE.getNotification(Application.secureContext.getString(R.string.foregrounder_ticker));
    }

    public static void registerReceiver() {
        INSTANCE.localBroadcastManager.registerReceiver(
            INSTANCE.receiver,
            new IntentFilter("com.solmetro.sync.connection.PullSyncing")
        );
    }

    /**
     * Unregistering removes every filter registered for this receiver.
     */
    public static void unregisterReceiver() {
        INSTANCE.localBroadcastManager.unregisterReceiver(INSTANCE.receiver);
    }

    public Notification getNotification(String sync) {
        final Context context = Application.secureContext;
        // Each call rebuilds both PendingIntents. FLAG_UPDATE_CURRENT with fixed request codes
        // makes these rebuilds reuse the same two intents rather than creating new ones.
        return getNotification(sync, context, getPendingQuitIntent(context), getPendingTapIntent(context));
    }

    private NotificationCompat.Action getAction(Context context, PendingIntent quitIntent) {
        final String description = context.getResources().getString(R.string.quit_btn_description);
        return new NotificationCompat.Action.Builder(
            R.drawable.ic_power_settings_new_black_24dp,
            description,
            quitIntent
        ).build();
    }

    private Notification getNotification(String sync, Context context, PendingIntent quitIntent, PendingIntent tapIntent) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The launcher icon is drawn into a bitmap below and used as the large icon.
        final int drawableId = applicationInfo.icon;

        final Drawable drawable = context.getDrawable(drawableId);

        NotificationCompat.Action action = getAction(context, quitIntent);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
            "notification_channel_sync_status");

        notificationBuilder.setColor(context.getColor(R.color.commonui_branding));

        notificationBuilder.setContentIntent(tapIntent);
        // The small icon is the app's logo rather than its launcher icon.
        notificationBuilder.setSmallIcon(context.getApplicationInfo().logo);

        // Below API 27 the large icon is scaled down to the notification's size limits.
        Bitmap icon = getBitmapFromDrawable(drawable);
        if (icon != null && Build.VERSION.SDK_INT < 27) {
            final Resources resources = context.getResources();
            final int maxWidth = resources.getDimensionPixelSize(
                androidx.core.R.dimen.compat_notification_large_icon_max_width);
            final int maxHeight = resources.getDimensionPixelSize(
                androidx.core.R.dimen.compat_notification_large_icon_max_height);
            // Scales only when the icon is too big, keeping its aspect ratio. For example, a
            // 200x100 icon with a 64x64 limit gives scale min(0.32, 0.64) = 0.32, which becomes
            // 64x32. Math.max(1, ...) keeps a zero dimension from dividing by zero.
            if (icon.getWidth() > maxWidth || icon.getHeight() > maxHeight) {
                final double scale = Math.min((double) maxWidth / Math.max(1, icon.getWidth()),
                    (double) maxHeight / Math.max(1, icon.getHeight()));
                icon = Bitmap.createScaledBitmap(icon,
                    (int) Math.ceil(icon.getWidth() * scale),
                    (int) Math.ceil(icon.getHeight() * scale), true);
            }
        }

        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.foregrounder_title));
        notificationBuilder.setContentText(sync);
        notificationBuilder.setOngoing(true);

        notificationBuilder.addAction(action);
        // With a when of 0 the notification shows no current timestamp. Minimum priority ranks it
        // lowest on versions that use priority instead of channel importance.
        notificationBuilder.setWhen(0L);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);

        return notificationBuilder.build();
    }

    private PendingIntent getPendingQuitIntent(Context context) {
        PendingIntent pendingQuit;
        Intent quit = new Intent("com.garrobex.intent.constants.action.quit");
        quit.setClass(context, ActionIntentReceiver.class);
        // Request code 2012 differs from the tap intent's 2007, so the two PendingIntents stay
        // separate. The explicit class delivers the broadcast to ActionIntentReceiver.
        pendingQuit = PendingIntent.getBroadcast(context, 2012, quit, PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingQuit;
    }

    private PendingIntent getPendingTapIntent(Context context) {
        Intent tap = new Intent(Intent.ACTION_MAIN);
        tap.addCategory(Intent.CATEGORY_LAUNCHER);
        final Context appContext = context.getApplicationContext();
        final String packageName = appContext.getPackageName();
        final String mainactivity;
        // App type ordinal 1 opens the tasks activity and 2 opens the notes activity. Any other
        // ordinal gets an empty class name.
        switch (AppConstants.appType.ordinal()) {
        case 1:
            mainactivity = "com.garrobex.gd.tasks.ui.content.TasksMainActivity";
            break;
        case 2:
            mainactivity = "com.garrobex.gd.notes.ui.content.NotesMainActivity";
            break;
        default:
            mainactivity = "";
            break;
        }
        tap.setClassName(packageName, mainactivity);
        // Brings an existing instance of the activity to the top, clearing activities above it,
        // instead of stacking a new one.
        tap.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        return PendingIntent.getActivity(context, 2007, tap, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private BroadcastReceiver prepareReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.solmetro.sync.connection.PullSyncing".equals(intent.getAction())) {
                    NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (null != mNM) {
                        String text;
                        // A missing extra yields -1, which reaches default and returns without
                        // touching the notification. The same happens for any other unknown state.
                        int action = intent.getIntExtra("com.solmetro.sync.connection.SyncState", -1);
                        switch (action) {
                        case 0:
                        case 2:
                            text = context.getString(R.string.foregrounder_syncing);
                            break;
                        case 1:
                            // The format receives the current local time, an empty second argument
                            // and the connected label.
                            text = String.format(context.getString(R.string.foregrounder_syncedAtFormat),
                                DateFormat.getTimeFormat(context).format(new Date(System.currentTimeMillis())),
                                "",
                                context.getString(R.string.foregrounder_connected)
                            );
                            break;
                        default:
                            return;
                        }

                        // Posting under NOTIFICATION_ID replaces the foreground notification text
                        // in place.
                        mNM.notify(NOTIFICATION_ID, getNotification(text));
                    }
                }
            }
        };
    }

    private Bitmap getBitmapFromDrawable(Drawable d) {
        Bitmap bmp = null;
        if (null != d) {
            // Renders the drawable at its intrinsic size into an ARGB bitmap. The method returns
            // null when there is no drawable, and the caller then skips scaling.
            bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return bmp;
    }
}
