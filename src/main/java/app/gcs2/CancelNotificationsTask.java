/*
 * Shared singleton Runnable that logs and then cancels every notification this app has posted,
 * through the system NotificationManager.
 */
package app.gcs2;

import android.app.NotificationManager;

import com.solmetro.utils.Application;

public final class CancelNotificationsTask implements Runnable {
    public static final CancelNotificationsTask INSTANCE = new CancelNotificationsTask();

    @Override
    public final void run() {
        AppLog.logInfoMessage(Application.class, "gcs-app", "Cancelling all notifications");
        // getSystemService can return null, so cancelAll is only called when a manager was found.
        NotificationManager manager = (NotificationManager) Application.secureContext.getSystemService("notification");
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
