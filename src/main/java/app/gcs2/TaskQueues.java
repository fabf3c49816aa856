package app.gcs2;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/** Holder for a queue of pending tasks and a shared executor.
 */
public class TaskQueues
{
    /**
     * Unbounded, thread-safe, non-blocking queue shared by all callers.
     */
    public static final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();;

    /**
     * Null until assigned; callers must set it before submitting work.
     */
    public static ExecutorService executor = null;

}
