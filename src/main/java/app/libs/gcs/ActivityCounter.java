package app.libs.gcs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.gcs2.AppLog;

/**
 * Counts started activities; message 1 arrives 500 ms after the last change and logs the count.
 * Guarded by its own monitor.
 */
public final class ActivityCounter extends Handler {
    public static final ActivityCounter INSTANCE = new ActivityCounter();

    public int startedActivities;

    private ActivityCounter() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            synchronized (this) {
                AppLog.logVerboseMessage(this, "libgcs", "Started activities: " + startedActivities);
            }
        }
    }
}
