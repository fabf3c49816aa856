package app.data.tasks.query;

/**
 * Defaults for task queries. Written from its one caller, TaskReminderManager.findNextReminder.
 */
public final class TaskQueryDefaults {
    public static final int DEFAULT_CONTEXT_ID = 0;

    private TaskQueryDefaults() {
    }
}
