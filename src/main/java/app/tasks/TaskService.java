package app.tasks;

import android.content.Context;

/**
 * Looked up as "TaskServiceApi"; when it is absent, LaunchIccHandler rejects with ServiceNotFound.
 */
public interface TaskService {
    /**
     * Handles the launcher's "LaunchTasks" request.
     * @param context The context to launch from.
     */
    void launchTasks(Context context, String requestId);

    /**
     * Handles the launcher's "NewTask" request.
     * @param context The context to launch from.
     *
     */
    void newTask(Context context, String requestId);

}
