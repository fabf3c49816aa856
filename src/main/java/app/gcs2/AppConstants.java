package app.gcs2;

/**
 * Which of the two apps this build is, set once at start-up from the package name, and the names
 * that follow from it. Code switches on the ordinals: 1 is TASKS, 2 is NOTES.
 */
public final class AppConstants {

    public enum AppType {
        UNKNOWN, TASKS, NOTES
    }

    public static volatile AppType appType = AppType.UNKNOWN;

    public static String appPackage = "";

    public static String appId = "unknown";

    public static final String accountType = "com.solmetro.exchange";

    private AppConstants() {
    }

    public static String getSyncAuthority() {
        return appType == AppType.TASKS ? "com.garrobex.gd.task.provider" : "com.garrobex.gd.note.provider";
    }
}
