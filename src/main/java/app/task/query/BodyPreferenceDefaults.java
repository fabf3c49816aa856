package app.task.query;

import app.tasks.provider.TaskContract;

public final class BodyPreferenceDefaults {

    /**
     * Always 0; it is assigned once in the static initializer.
     */
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        // builds the task URI with an HTML body preference; the result is not kept
        TaskContract.TASK_URI
            .buildUpon()
            .appendQueryParameter("bodyPreference", "html")
            .build();
    }
}
