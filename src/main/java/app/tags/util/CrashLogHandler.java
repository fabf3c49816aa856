/*
 * Logs an uncaught exception's stack trace line by line and then passes the exception to the
 * handler given at construction. It first reinstalls that handler as the process default, so a
 * failure while logging is not routed back here. The message is capped at 1025 lines, with the
 * last replaced by a marker. Surrogates and non-whitespace control characters are escaped before
 * each line is emitted.
 */
package app.tags.util;

import app.gcs2.AppLog;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashLogHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        String message = AppLog.formatMessage("Fatal crash: %s", AppLog.stackTraceToString(e));
        // The limit of 1025 leaves the unsplit remainder in index 1024. A 2000-line trace
        // therefore keeps 1024 lines plus the truncation marker.
        String[] lines = AppLog.newlinePattern.split(message, 1025);
        if (lines.length > 1024) {
            lines[1024] = "... (truncated)";
        }
        // Escape surrogates and non-whitespace control characters as \xNN
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            StringBuilder sb = null;
            int start = 0;
            int len = line.length();
            for (int offset = 0; offset < len; offset++) {
                char ch = line.charAt(offset);
                if (Character.isHighSurrogate(ch) || Character.isLowSurrogate(ch) || (Character.isISOControl(ch) && !Character.isWhitespace(ch))) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    if (start < offset) {
                        sb.append(line.substring(start, offset));
                        start = offset;
                    }
                    // A tab is kept as whitespace, while a BEL character 0x07 becomes "\x07".
                    sb.append(String.format("\\x%02X", Integer.valueOf(ch)));
                    // Moving start past the escaped character keeps it from being copied again by
                    // the next substring.
                    start++;
                }
            }
            // When sb is still null, no character needed escaping and the line is kept as is.
            if (sb != null) {
                lines[i] = sb.append(line.substring(start, line.length())).toString();
            }
        }
        for (String m : lines) {
            AppLog.emit(12, "LogUtils", this, m, null);
        }
        defaultHandler.uncaughtException(thread, e);
    }
}
