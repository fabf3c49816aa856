/*
 * Captures the stack when built so toString can later print the creation path; the thread-local
 * can hold one trace per thread.
 */
package app.gcs.trace;

public class CallSiteTrace {
    public static final ThreadLocal<CallSiteTrace> current = new ThreadLocal<>();
    public final Throwable origin;

    public CallSiteTrace() {
        this.origin = new Throwable();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder(1024);
        StackTraceElement[] stackTrace = this.origin.getStackTrace();
        stringBuilder.append("Called from:");

        // Starting at 1 skips frame 0, the constructor where the Throwable was made.
        for (int i = 1; i < stackTrace.length; ++i) {
            stringBuilder.append("\n  ").append(stackTrace[i]);
        }

        return stringBuilder.toString();
    }
}
