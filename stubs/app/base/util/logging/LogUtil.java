// Stand-in for the container SDK's logging.
package app.base.util.logging;

import android.util.Log;

public final class LogUtil {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
