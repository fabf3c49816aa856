package app.gcs2;

public final class ShowCredentialTask implements Runnable {
    public static final ShowCredentialTask INSTANCE = new ShowCredentialTask();

    @Override
    public final void run() {
        // Kills this app's own process; nothing after this call runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
