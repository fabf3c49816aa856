/*
 * Formats log lines and hands them to the method stored in gdLogMethod, which emit calls
 * reflectively as a static method taking a priority and the text. Every level wrapper funnels into
 * emit with a fixed priority: 16 for errors, 14 for warnings, 12 for info, 13 for verbose, debug
 * and trace. Each line reads "Class:threadId:subTag: message" plus an optional stack trace. The
 * return value is the line's length, or 0 when the sink threw; with no sink nothing is written but
 * the length is still returned.
 */
package app.gcs2;

import android.net.NetworkInfo;
import android.net.Uri;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.MissingFormatArgumentException;
import java.util.regex.Pattern;

public class AppLog {
    public static Pattern newlinePattern = Pattern.compile("[\r\n]");

    public static final Pattern LOG_PATTERN = Pattern.compile("GMT([-+]\\d{4})$");

    public static boolean enabled = false;
    /**
     * Stays null until assigned; emit calls it with a null receiver, so it has to be a static
     * method accepting an int and a String.
     */
    public static Method gdLogMethod = null;

    public AppLog() {
    }

    /**
     * Gives the empty string for a null format, and catches format errors by returning a note
     * naming the exception plus the raw format. Example: formatMessage("%d and %s", 5) gives
     * "MissingFormatArgumentException: attempting to log:%d and %s".
     */
    public static String formatMessage(String fmt, Object... args) {
        String msg = "";
        if (fmt == null) {
            return msg;
        } else {
            try {
                msg = String.format(fmt, args);
            } catch (MissingFormatArgumentException e) {
                msg = "MissingFormatArgumentException: attempting to log:" + fmt;
            } catch (IllegalFormatException e) {
                msg = "IllegalFormatException: attempting to log:" + fmt;
            }

            return msg;
        }
    }

    public static int emit(int priority, String subTag, Object obj, String msg, Throwable stack) {
        // The capacity is only a size hint: message length plus 64, or plus 512 when a stack trace
        // will follow.
        StringBuilder builder = new StringBuilder((stack == null ? (msg != null ? msg.length() : 0) + 64 : (msg != null ? msg.length() : 0) + 512));
        if (obj != null) {
            // A Class argument names itself, so static code can pass SomeClass.class instead of an
            // instance.
            if (obj instanceof Class) {
                builder.append(((Class)obj).getSimpleName());
            } else {
                builder.append(obj.getClass().getSimpleName());
            }
        }

        // Example: logInfo(PolicyReader.class, "libgcs", "policy is null") on thread 7 builds
        // "PolicyReader:7:libgcs: policy is null" and a newline.
        builder.append(':').append(Thread.currentThread().getId()).append(':');
        if (subTag != null) {
            builder.append(subTag);
        }

        // A null msg is appended as the text "null".
        builder.append(": ").append(msg).append('\n');
        if (stack != null) {
            builder.append("StackTrace:\n").append(stackTraceToString(stack));
        }

        // Hands the line to the reflectively installed sink, if any
        try {
            if (gdLogMethod != null) {
                // The null receiver marks a static call; the priority is boxed into an Integer for
                // invoke.
                gdLogMethod.invoke(null, priority, builder.toString());
                return builder.length();
            }
        } catch (Exception e) {
            // Any failure of the reflective call, including an exception thrown by the sink
            // itself, shows up only as the 0 return.
            return 0;
        }

        // Reached when no sink is set: the line is dropped but its length is still returned.
        return builder.length();
    }

    public static int logError(Object obj, String msg) {
        return emit(16, null, obj, msg, null);
    }

    public static int logError(Object obj, String subTag, String msg) {
        return emit(16, subTag, obj, msg, null);
    }

    public static int logError(Object obj, String subTag, String msg, Throwable stack) {
        return emit(16, subTag, obj, msg, stack);
    }

    /**
     * Formatting happens before emit, so a bad format still logs the fallback note at error
     * priority.
     */
    public static int logErrorFormat(Object obj, String subTag, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logError(obj, subTag, msg);
    }

    /**
     * Tagged variants put the tag in the sub-tag slot and pass no object, so the line starts with
     * ":threadId:".
     */
    public static int logErrorTagged(String tag, String msg, Throwable stack) {
        return emit(16, tag, null, msg, stack);
    }

    public static int logInfo(Object obj, String msg) {
        return emit(12, null, obj, msg, null);
    }

    public static int logInfo(Object obj, String subTag, String msg) {
        return emit(12, subTag, obj, msg, null);
    }

    public static int logInfo(Object obj, String subTag, String msg, Throwable stack) {
        return emit(12, subTag, obj, msg, stack);
    }

    public static int logInfoFormat(Object obj, String subTag, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logInfo(obj, subTag, msg);
    }

    /**
     * The Throwable comes before the format string so that the varargs can come last.
     */
    public static int logInfoFormat(Object obj, String subTag, Throwable stack, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logInfo(obj, subTag, msg, stack);
    }

    public static int logInfoTagged(String tag, String msg, Throwable stack) {
        return emit(12, tag, null, msg, stack);
    }

    /**
     * Builds a short description that shows little content: strings give two characters and their
     * length, collections are summarized element by element one level deep, URIs and Android Uris
     * list their parts, NetworkInfo its state, and anything else its simple class name and
     * identity hash.
     */
    public static String summarize(Object value, boolean reverse, boolean recurse) {
        if (value == null) {
            return "null";
        } else {
            // Elements are summarized with recurse false, so a nested collection appears as
            // Class@hash, not its contents.
            if (value instanceof Collection && recurse) {
                Collection values = (Collection)value;
                if (values.isEmpty()) {
                    // An empty collection yields "empty", not an empty string.
                    return "empty";
                }

                StringBuilder builder = new StringBuilder();
                Iterator it = values.iterator();

                while(it.hasNext()) {
                    builder.append(summarize(it.next(), reverse, false));
                    if (it.hasNext()) {
                        builder.append(',');
                    }
                }

                return builder.toString();
            }

            String result;
            if (value instanceof String) {
                String val = (String)value;
                int size = val.length();
                // Example: "hello" gives "he;5", or "lo;5" with reverse; a one-character string
                // such as "a" gives "a;1".
                if (size <= 1) {
                    result = val;
                } else if (reverse) {
                    result = val.substring(size - 2, size);
                } else {
                    result = val.substring(0, 2);
                }

                return result + ";" + size;
            }

            if (value instanceof URI) {
                URI v = (URI)value;
                // The host and user info are left out; query and fragment appear in full.
                return new StringBuilder().append("scheme=").append(v.getScheme()).append(" query=").append(v.getQuery()).append(" path=").append(v.getPath()).append(" fragment=").append(v.getFragment()).toString();
            }

            if (value instanceof Uri) {
                Uri v = (Uri)value;
                return new StringBuilder().append("scheme=").append(v.getScheme()).append(" query=").append(v.getQuery()).append(" path=").append(v.getPath()).append(" fragment=").append(v.getFragment()).toString();
            }

            if (value instanceof NetworkInfo) {
                NetworkInfo ni = (NetworkInfo)value;
                // The extra info goes through describe, so only its first two characters and
                // length appear.
                return new StringBuilder().append("NetworkInfo: ")
                        .append("type: ").append(ni.getTypeName()).append('[')
                        .append(ni.getSubtypeName()).append("], state: ")
                        .append(ni.getState()).append('/')
                        .append(ni.getDetailedState()).append(", reason: ")
                        .append(ni.getReason() == null ? "(unspecified)" : ni.getReason()).append(", extra: ")
                        .append(ni.getExtraInfo() == null ? "(none)" : describe(ni.getExtraInfo())).append(", roaming: ")
                        .append(ni.isRoaming()).append(", failover: ")
                        .append(ni.isFailover()).append(", isAvailable: ")
                        .append(ni.isAvailable()).toString();
            } else {
                // identityHashCode keeps this branch from calling the value's own hashCode or
                // toString.
                return new StringBuilder()
                        .append(value.getClass().getSimpleName())
                        .append('@')
                        .append(Integer.toString(System.identityHashCode(value))).toString();
            }
        }
    }

    /**
     * Forward string order with one level of collection expansion.
     */
    public static String describe(Object value) {
        return summarize(value, false, true);
    }

    /**
     * Empty for null; otherwise the full printStackTrace text, including causes.
     */
    public static String stackTraceToString(Throwable stack) {
        if (stack == null) {
            return "";
        } else {
            StringWriter w = new StringWriter();
            stack.printStackTrace(new PrintWriter(w));
            return w.toString();
        }
    }

    public static int logWarning(Object obj, String msg) {
        return emit(14, null, obj, msg, null);
    }

    public static int logWarning(Object obj, String subTag, String msg) {
        return emit(14, subTag, obj, msg, null);
    }

    public static int logWarning(Object obj, String subTag, String msg, Throwable stack) {
        return emit(14, subTag, obj, msg, stack);
    }

    public static int logWarningFormat(Object obj, String subTag, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logWarning(obj, subTag, msg);
    }

    /**
     * Same priority and output as logError(obj, subTag, msg).
     */
    public static int logErrorWithTag(Object obj, String subTag, String msg) {
        return emit(16, subTag, obj, msg, null);
    }

    public static int logVerbose(Object obj, String msg) {
        return emit(13, null, obj, msg, null);
    }

    public static int logVerbose(Object obj, String subTag, String msg) {
        return emit(13, subTag, obj, msg, null);
    }

    public static int logVerbose(Object obj, String subTag, String msg, Throwable stack) {
        return emit(13, subTag, obj, msg, stack);
    }

    public static int logVerboseFormat(Object obj, String subTag, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logVerbose(obj, subTag, msg);
    }

    public static int logVerboseFormat(Object obj, String subTag, Throwable stack, String msgFmt, Object... args) {
        String msg = formatMessage(msgFmt, args);
        return logVerbose(obj, subTag, msg, stack);
    }

    public static int logVerboseTagged(String tag, String msg, Throwable stack) {
        return emit(13, tag, null, msg, stack);
    }

    /**
     * The aliases from here on only forward to the level methods above and keep their priority.
     */
    public static int logErrorMessage(Object obj, String subTag, String msg) {
        return logError(obj, subTag, msg);
    }

    public static int e(Object obj, String subTag, String msg) {
        return logError(obj, subTag, msg);
    }

    public static int logErrorWithThrowable(Object obj, String subTag, String msg, Throwable stack) {
        return logError(obj, subTag, msg, stack);
    }

    public static int logWarningMessage(Object obj, String subTag, String msg) {
        return logWarning(obj, subTag, msg);
    }

    public static int w(Object obj, String subTag, String msg) {
        return logWarning(obj, subTag, msg);
    }

    public static int logInfoMessage(Object obj, String subTag, String msg) {
        return logInfo(obj, subTag, msg);
    }

    public static int i(Object obj, String subTag, String msg) {
        return logInfo(obj, subTag, msg);
    }

    public static int log(Object obj, String subTag, String msg) {
        return logInfo(obj, subTag, msg);
    }

    public static int logMessage(Object obj, String subTag, String msg) {
        return logInfo(obj, subTag, msg);
    }

    /**
     * Notice has no level of its own and is logged at info priority 12.
     */
    public static int logNoticeMessage(Object obj, String subTag, String msg) {
        return logInfo(obj, subTag, msg);
    }

    public static int logInfoWithThrowable(Object obj, String subTag, String msg, Throwable stack) {
        return logInfo(obj, subTag, msg, stack);
    }

    public static int logInfoFormatWithThrowable(Object obj, String subTag, Throwable stack, String msgFmt, Object... args) {
        return logInfoFormat(obj, subTag, stack, msgFmt, args);
    }

    public static int logVerboseMessage(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }

    public static int logVerboseWithTag(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }

    public static int logVerboseWithThrowable(Object obj, String subTag, String msg, Throwable stack) {
        return logVerbose(obj, subTag, msg, stack);
    }

    public static int logVerboseFormatWithThrowable(Object obj, String subTag, Throwable stack, String msgFmt, Object... args) {
        return logVerboseFormat(obj, subTag, stack, msgFmt, args);
    }

    /**
     * Debug and trace lines go out at the verbose priority.
     */
    public static int logDebug(Object obj, String msg) {
        return logVerbose(obj, msg);
    }

    public static int logDebug(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }

    public static int logDebugMessage(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }

    public static int debug(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }

    /**
     * Formats first, so a format error appears as the fallback note at verbose priority.
     */
    public static int logDebugFormat(Object obj, String subTag, String msgFmt, Object... args) {
        return logVerboseFormat(obj, subTag, msgFmt, args);
    }

    public static int logTraceMessage(Object obj, String subTag, String msg) {
        return logVerbose(obj, subTag, msg);
    }
}
