/*
 * Shared Runnable that kills the current process by its own process id.
 */
package app.gcs2;

public final class KillProcessTask implements Runnable {
    public static final KillProcessTask INSTANCE = new KillProcessTask();

    @Override
    public final void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
