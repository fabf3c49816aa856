package app.launcher;

/**
 * Settings the hosting app gives the launcher: the request code the launch pad is started for
 * result with.
 */
public class LauncherSettings {
    public static final LauncherSettings INSTANCE = new LauncherSettings();

    public int requestCode;

    public static LauncherSettings getInstance() {
        return INSTANCE;
    }
}
