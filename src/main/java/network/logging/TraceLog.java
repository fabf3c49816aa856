/*
 * A static logging facade: the level helpers all funnel into log, which maps an android.util.Log
 * level to a LogBridge code. log forwards the tag, source, message and throwable unchanged. format
 * wraps String.format so that a bad pattern gives a marker string instead of an exception.
 */
package network.logging;

import android.util.Log;

import app.sync2.LogBridge;

import java.util.IllegalFormatException;
import java.util.MissingFormatArgumentException;
import java.util.regex.Pattern;

public final class TraceLog {
    private static final Pattern LOG_INJECTION_REMOVE = Pattern.compile("[\r\n]");

    /**
     * Provides formatting of strings.
     * <p>
     * Don't provide null as a format string.
     * Be careful of any argument that has user data within it and ensure encoding of that user data.
     *
     * @param format The format string to use
     * @param args   Arguments for the format string
     * @return the formatted string
     */
    public static String format(final String format, final Object... args) {
        String result;

        // A null format gives an empty string instead of the NullPointerException that
        // String.format would throw.
        if (null == format) {
            result = "";
        } else {
            try {
                result = String.format(format, args);
            } catch (MissingFormatArgumentException mfa) {
                result = "MissingFormatArgumentException: attempting to log:" + format;
            } catch (IllegalFormatException ife) {
                result = "IllegalFormatException: attempting to log:" + format;
            }
        }

        return result;
    }

    public static int warn(final Object source, final String tag, final String message) {
        return log(Log.WARN, tag, source, message, null);
    }

    public static int error(final Object source, final String tag, final String message) {
        return log(Log.ERROR, tag, source, message, null);
    }

    public static int errorWithThrowable(final String tag, final String message, final Throwable throwable) {
        return log(Log.ERROR, tag, null, message, throwable);
    }

    public static int info(final Object source, final String tag, final String message) {
        return log(Log.INFO, tag, source, message, null);
    }

    public static int debug(final Object source, final String message) {
        // Passes a null tag through to LogBridge.
        return log(Log.DEBUG, null, source, message, null);
    }

    public static int debugTagged(final Object source, final String tag, final String message) {
        return log(Log.DEBUG, tag, source, message, null);
    }

    public static int debugWithError(final String tag, final String message, final Throwable throwable) {
        return log(Log.DEBUG, tag, null, message, throwable);
    }

    public static int log(final int level, final String ignored, final Object source, final String message,
                          final Throwable exception) {
        // The parameter named ignored is forwarded to LogBridge as the tag argument. The return
        // value is whatever LogBridge.log returns.
        int res;

        switch (level) {
            // VERBOSE shares DEBUG's code and ASSERT shares ERROR's, so LogBridge receives the
            // same value for each pair. Any other level throws IllegalArgumentException.
            case Log.VERBOSE:
            case Log.DEBUG:
                res = LogBridge.INSTANCE.log(16, ignored, source, message, exception);
                break;
            case Log.INFO:
                res = LogBridge.INSTANCE.log(14, ignored, source, message, exception);
                break;
            case Log.WARN:
                res = LogBridge.INSTANCE.log(13, ignored, source, message, exception);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                res = LogBridge.INSTANCE.log(12, ignored, source, message, exception);
                break;
            default:
                throw new IllegalArgumentException("Unknown log level");
        }

        return res;
    }
}
