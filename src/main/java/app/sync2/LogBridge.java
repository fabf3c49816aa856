/*
 * Single-instance enum that forwards log calls to AppLog.emit once a delegate is set; with no
 * delegate, log returns 0.
 */
package app.sync2;

import app.gcs2.AppLog;
import app.notes.main.NullCallback;

import java.util.Objects;

public enum LogBridge
{
    INSTANCE;

    private LogDelegate mSyncInterface;

    private LogBridge()
    {
    }

    public void setSyncInterface(LogDelegate syncInterface)
    {
        mSyncInterface = syncInterface;
    }

    public int log(int level, String tag, Object object, String text, Throwable t)
    {
        if (mSyncInterface == null)
        {
            return 0;
        }

        // The delegate must be a NullCallback, or this cast throws ClassCastException.
        Objects.requireNonNull((NullCallback) mSyncInterface);

        return AppLog.emit(level, tag, object, text, t);
    }
}
