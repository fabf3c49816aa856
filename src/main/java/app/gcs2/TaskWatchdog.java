/*
 * Waits up to 20 seconds for the runner's latch to reach zero. If it does not, it logs each given
 * task that never started, and each task that started but did not finish together with the current
 * stack of the thread running it. The task flags and thread are read from the tasks without
 * locking, so the report shows their state at the moment of reading.
 */
package app.gcs2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class TaskWatchdog implements Runnable
{
    public final AuthTaskRunner runner;
    public final ArrayList<AuthTaskRunner.AuthenticatedTask> tasks;

    public TaskWatchdog(AuthTaskRunner runner, ArrayList<AuthTaskRunner.AuthenticatedTask> tasks)
    {
        this.runner = runner;
        this.tasks = tasks;
    }

    @Override
    public void run()
    {
        /* Wait up to 20 seconds for all tasks to count down the latch.
         */
        boolean allCompleted = false;
        try
        {
            // 5 * 4 gives 20 seconds; await returns true once the count reaches zero and false on
            // timeout, and an interrupt leaves allCompleted false so the report is still printed.
            allCompleted = runner.latch.await(5 * 4, TimeUnit.SECONDS);
        }
        catch (InterruptedException ex)
        {
            AppLog.logVerboseWithThrowable(runner.lock, "libgcs", "Unexpected", ex);
        }

        if (allCompleted)
        {
            AppLog.logWarningMessage(runner.lock, "libgcs", "All tasks completed");
        }
        else
        {
            AppLog.logVerboseMessage(runner.lock, "libgcs", "Some tasks did not complete on time");
            for (AuthTaskRunner.AuthenticatedTask task : tasks)
            {
                // A task posted to the main looper but not yet run is reported here.
                if (!task.started)
                {
                    AppLog.logVerboseFormat(runner.lock, "libgcs", "Task did not start: %s", task);
                }
                else if (!task.finished)
                {
                    AppLog.logVerboseFormat(runner.lock, "libgcs", "Task did not finish: %s", task);
                    // Copied to a local because the task clears its thread field when it ends,
                    // which can happen between the checks above and this read.
                    Thread thread = task.thread;
                    if (thread != null)
                    {
                        // A thread that has already ended returns an empty array, so nothing is
                        // logged for it.
                        final StackTraceElement elements[] = thread.getStackTrace();
                        if (elements != null)
                        {
                            for (StackTraceElement e : elements)
                            {
                                AppLog.logVerboseFormat(runner.lock, "libgcs", "Task @ %s", e);
                            }
                        }
                    }
                }
            }
        }
    }
}
