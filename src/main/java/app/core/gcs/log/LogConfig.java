package app.core.gcs.log;

/** Logging set-up; the Application reads INSTANCE to load it before anything logs. */
public final class LogConfig {
    public static final LogConfig INSTANCE = new LogConfig();
}
