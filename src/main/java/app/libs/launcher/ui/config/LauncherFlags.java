package app.libs.launcher.ui.config;

public final class LauncherFlags {
    /**
     * Verbose launcher logging; the Application turns it off at start.
     */
    public static volatile boolean verbose;

    private LauncherFlags() {
    }
}
