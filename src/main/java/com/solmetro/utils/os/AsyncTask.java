/*
 * Runs a task's background step on a cached thread pool, so several tasks can run side by side,
 * and returns results and progress to the main looper through one static handler. execute calls
 * onPreExecute on the caller's thread, queues doInBackground, then posts its result. The shared
 * state is the mCancelled flag: publishProgress reads it before posting, and finish reads it when
 * the result arrives to choose onCancelled or onPostExecute.
 */
package com.solmetro.utils.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on the shared executor and hands progress and the result to the main
 * thread through sHandler: message 1 carries the result, message 2 progress.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public static final Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            if (msg.what == 1) {
                // The result was wrapped as a one-element array when it was posted, so data[0]
                // unwraps it.
                result.task.finish(result.data[0]);
            } else if (msg.what == 2) {
                result.task.onProgressUpdate(result.data);
            }
        }
    };

    public static class AsyncTaskResult {
        public final AsyncTask task;
        public final Object[] data;

        public AsyncTaskResult(AsyncTask task, Object... data) {
            this.task = task;
            this.data = data;
        }
    }

    public final AtomicBoolean mCancelled = new AtomicBoolean();

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Only the first call flips the flag and returns true; later calls return false. The flag
        // does not stop doInBackground; it only changes which callback receives the result.
        return mCancelled.compareAndSet(false, true);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = doInBackground(params);
                sHandler.obtainMessage(1, new AsyncTaskResult(AsyncTask.this, result)).sendToTarget();
            }
        });
        return this;
    }

    @SafeVarargs
    public final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            // The cast passes values as the array itself, so publishProgress(10, 20) gives data
            // {10, 20}, not {{10, 20}}.
            sHandler.obtainMessage(2, new AsyncTaskResult(this, (Object[]) values)).sendToTarget();
        }
    }

    public void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
