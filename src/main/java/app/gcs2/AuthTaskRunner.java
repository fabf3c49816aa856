/*
 * Wraps actions as tasks that run either inline on the calling thread or posted to the Android
 * main looper, and records on each task whether it started, whether it finished and which thread
 * is running it. Every task end, normal or by exception, counts down the shared latch, so the
 * latch must be assigned before any task runs. EXECUTOR is a shared single-thread pool for running
 * such work in order.
 */
package app.gcs2;

import android.os.Handler;
import android.os.Looper;

import email.concurrent.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Tracks tasks run after authentication; each finished task counts down the latch.
public class AuthTaskRunner
{
    public AuthTaskRunner()
    {
        this.tasks = new ArrayList<AuthenticatedTask>();
    }

    public ArrayList<AuthenticatedTask> tasks;
    public CountDownLatch latch;
    /**
     * The runner itself serves as the object passed first to every log call, here and in the
     * watchdog.
     */
    public final Object lock = this;

    public class AuthenticatedTask implements Runnable
    {
        public final Runnable action;
        public final boolean onUiThread;
        public boolean started;
        public boolean finished;
        public Thread thread;

        public AuthenticatedTask(Runnable action, boolean onUiThread)
        {
            this.action = action;
            this.onUiThread = onUiThread;
        }

        @Override
        public void run()
        {
            Runnable task = new TaskExecution();

            if (onUiThread)
            {
                // Posting returns at once; started stays false until the main thread gets to the
                // task.
                new Handler(Looper.getMainLooper()).post(task);
            }
            else
            {
                task.run();
            }
        }

        public class TaskExecution implements Runnable
        {
            @Override
            public void run()
            {
                // Kept so a watchdog can dump this thread's stack while the action is still
                // running; cleared again in the finally block.
                thread = Thread.currentThread();
                String threadName = thread.toString();
                started = true;

                AppLog.logWarningFormat(lock, "libgcs", "Start running: %s on %s", AuthenticatedTask.this, threadName);

                try
                {
                    action.run();
                }
                finally
                {
                    // Running in finally means a throwing action still counts down the latch, and
                    // the exception still propagates afterwards.
                    finished = true;
                    thread = null;
                    latch.countDown();

                    AppLog.logWarningFormat(lock, "libgcs", "Done running: %s on %s", AuthenticatedTask.this, threadName);
                }
            }
        }

        @Override
        public String toString()
        {
            return String.format("RunAfterAuthenticated(%s) uiThread=%b", action.getClass().getName(), onUiThread);
        }
    }

    /**
     * With a core size of 0, an unbounded queue and a maximum of 1, the pool starts one thread on
     * demand and runs queued work one at a time in submission order; that thread exits after 60
     * idle seconds.
     */
    public static final ExecutorService EXECUTOR =
            new ThreadPoolExecutor(
                    0,  // corePoolSize
                    1,  // maximumPoolSize
                    60, // keepAlive
                    TimeUnit.SECONDS, // keepAlive units
                    new LinkedBlockingQueue<Runnable>(),
                    new NamedThreadFactory("RunAfterAuthenticated"));

}
