/*
 * Blocks the calling thread on Application.authenticatedLatch, then runs the wrapped task. The
 * task runs either inline on that same thread or posted to the main looper, as chosen by the
 * constructor flag.
 */
package app.gcs2;

import android.os.Handler;
import android.os.Looper;

import com.solmetro.utils.Application;

public final class AwaitThenRunTask implements Runnable {
    public final boolean runOnMainThread;
    public final Runnable task;

    @Override
    public final void run() {
        boolean bOnUIThread = runOnMainThread;
        Runnable task = this.task;

        String str = Application.LOG_TAG;

        try {
            // An interrupt is only logged, after which the task still runs even though the latch
            // may not have reached zero.
            Application.authenticatedLatch.await();
        } catch (InterruptedException e) {
            AppLog.logInfoWithThrowable(Application.class, "libgcs", "", e);
        }

        if (bOnUIThread) {
            // Posting returns at once, so run() finishes before the task executes on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            task.run();
        }
    }

    public AwaitThenRunTask(boolean bool, Runnable theTask) {
        this.runOnMainThread = bool;
        this.task = theTask;
    }
}
