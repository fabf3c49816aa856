/*
 * Formats log records as "LAUNCHER_LIB:Class:threadId:tag: message", with an optional stack trace,
 * and hands them to a reflected static method that takes a level and the text. The wrappers use
 * level 12 for errors, 13 for warnings, 14 for info and 16 for traces. toLogString reduces values
 * to short summaries unless DebugFlags.enabled is set, in which case it returns their full
 * toString. Until gdLogMethod is assigned, every write returns 0.
 */
package launcher.util;

import android.net.NetworkInfo;
import android.net.Uri;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Builds log lines and forwards them to gdLogMethod. describe gives a shortened form of a value for
 * logging.
 */
public class LauncherLog {

    private final static Pattern LOG_SANITIZER_PATTERN = Pattern.compile("[\r\n]");
    private static final Pattern TIMEZONE_PATTERN = Pattern.compile("GMT([-+]\\d{4})$");

    /**
     * It is invoked with a null receiver and (int, String) arguments, so it must be a static
     * method accepting a level and the record text.
     */
    public static Method gdLogMethod = null;

    public static String describe(Object object) {
        return toLogString(object, false, true);
    }

    /**
     * tailOnly keeps the last two characters instead of the first two. deep allows one level of
     * collection expansion; elements are summarized with deep off, so a nested collection prints
     * as "ArrayList@hash".
     */
    public static String toLogString(Object obj, boolean tailOnly, boolean deep) {
        if (obj == null) {
            return "null";
        }

        // Example: a list of "alice" and "bob" gives "al;5,bo;3", and an empty collection gives
        // "empty".
        if (obj instanceof Collection && deep) {
            Collection<?> coll = (Collection<?>) obj;
            if (coll.isEmpty()) {
                return "empty";
            }

            final StringBuilder sb = new StringBuilder();
            Iterator<?> it = coll.iterator();

            while (it.hasNext()) {
                sb.append(toLogString(it.next(), tailOnly, false));
                if (it.hasNext()) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }

        // The debug flag is checked after collection handling, so collections are still expanded
        // element by element in debug mode.
        if (DebugFlags.enabled) {
            return obj.toString();
        }

        if (obj instanceof String) {
            String str = (String) obj;
            final int length = str.length();

            // Strings of length 0 or 1 are kept whole: "x" gives "x;1" and "" gives ";0".
            if (length > 1) {
                if (tailOnly) {
                    // With tailOnly, "12345" gives "45;5".
                    str = str.substring(length - 2, length);
                } else {
                    str = str.substring(0, 2);
                }
            }
            return new StringBuilder().append(str).append(";").append(length).toString();

        } else if (obj instanceof URI) {
            URI uri = (URI) obj;

            // Host, port and user info are left out of the summary.
            return new StringBuilder().append("scheme=").append(uri.getScheme())
                    .append(" query=").append(uri.getQuery())
                    .append(" path=").append(uri.getPath())
                    .append(" fragment=").append(uri.getFragment())
                    .toString();

        } else if (obj instanceof Uri) {
            Uri uri = (Uri) obj;

            return new StringBuilder().append("scheme=").append(uri.getScheme())
                    .append(" query=").append(uri.getQuery())
                    .append(" path=").append(uri.getPath())
                    .append(" fragment=").append(uri.getFragment())
                    .toString();
        } else if (obj instanceof NetworkInfo) {
            NetworkInfo ni = (NetworkInfo) obj;

            return new StringBuilder("NetworkInfo: ")
                    .append("type").append(": ").append(ni.getTypeName())
                    .append("[").append(ni.getSubtypeName()).append("]")
                    .append(", state").append(": ").append(ni.getState()).append("/").append(ni.getDetailedState())
                    .append(", reason").append(": ").append((ni.getReason() == null ? "(unspecified)" : ni.getReason()))
                    .append(", extra").append(": ").append((ni.getExtraInfo() == null ? "(none)" : describe(ni.getExtraInfo())))
                    .append(", roaming").append(": ").append(ni.isRoaming())
                    .append(", failover").append(": ").append(ni.isFailover())
                    .append(", isAvailable").append(": ").append(ni.isAvailable())
                    .toString();

        } else {
            // The identity hash ignores any overridden hashCode or toString, so only the class
            // name and hash appear.
            int hash = System.identityHashCode(obj);
            return new StringBuilder(obj.getClass().getSimpleName())
                    .append('@')
                    .append(Integer.toString(hash))
                    .toString();
        }
    }

    public static int write(final int level, final String tag, final Object object, final String message, final Throwable th) {
        final int length;

        if (th == null) {
            // This is only an initial capacity hint: the message length plus 64, or plus 512 when
            // a stack trace is appended. The builder grows if needed.
            length = (message != null ? message.length() : 0) + 64;
        } else {
            length = (message != null ? message.length() : 0) + 512;
        }

        final StringBuilder logTextBuilder = new StringBuilder(length);

        logTextBuilder.append("LAUNCHER_LIB");

        logTextBuilder.append(":");
        // The object may be a Class, as static callers pass X.class, or any instance. Null leaves
        // the slot empty, e.g. "LAUNCHER_LIB::12:tag: msg".
        if (object != null) {
            Class<?> toClass;
            if (object instanceof Class) {
                toClass = (Class<?>) object;
            } else {
                toClass = object.getClass();
            }
            logTextBuilder.append(toClass.getSimpleName());
        }

        logTextBuilder.append(":");
        logTextBuilder.append(Thread.currentThread().getId());

        logTextBuilder.append(":");
        if (tag != null) {
            logTextBuilder.append(tag);
        }
        // A null message is written as the text "null".
        logTextBuilder.append(": ").append(message).append("\n");
        if (th != null) {
            logTextBuilder.append("StackTrace:\n");

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            th.printStackTrace(printWriter);

            logTextBuilder.append(writer.toString());
        }
        try {
            // Any invocation failure, including a NullPointerException while gdLogMethod is unset,
            // is swallowed and reported as 0. Otherwise the result is the record's character
            // count.
            gdLogMethod.invoke(null, level, logTextBuilder.toString());
        } catch (Exception e) {
            return 0;
        }


        return logTextBuilder.length();
    }

    public static int traceMessage(final Object to, final String message) {
        return write(16, null, to, message, null);
    }

    public static int traceTagged(final Object tagValue, final String tag, final String message) {
        return write(16, tag, tagValue, message, null);
    }

    public static int logError(final Object object, final String message) {
        return write(12, null, object, message, null);
    }

    public static int logErrorTagged(final Object object, final String tag, final String message) {
        return write(12, tag, object, message, null);
    }

    public static int logErrorWithThrowable(final Object object, final String tag, final String message, Throwable th) {
        return write(12, tag, object, message, th);
    }

    public static int logInfo(final Object object, final String message) {
        return write(14, null, object, message, null);
    }

    public static int logInfoTagged(final Object object, final String tag, final String message) {
        return write(14, tag, object, message, null);
    }

    public static int logWarningTagged(final Object object, final String tag, final String message) {
        return write(13, tag, object, message, null);
    }
}
