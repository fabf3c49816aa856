/*
 * Flushes a RequestDispatcher's queue. The dispatcher is marked authorized, each pending request
 * is dispatched in queue order with its stored fields, then the queue is emptied.
 */
package app.notes.main;

import app.gcs.transfer.RequestDispatcher;

public final class PendingFlushTask implements Runnable {

    public final RequestDispatcher queue;

    public PendingFlushTask(RequestDispatcher queue) {
        super();
        this.queue = queue;
    }

    @Override
    public final void run() {
        RequestDispatcher queue = this.queue;

        queue.authorized = true;

        for (RequestDispatcher.PendingRequest request : queue.queue) {
            queue.dispatchRequest(
                    request.appName,
                    request.service,
                    request.version,
                    request.method,
                    request.params,
                    request.attachments,
                    request.requestId
            );
        }

        // The queue is cleared only after every dispatch returns. If one throws, all the requests
        // stay queued.
        queue.queue.clear();
    }

}
