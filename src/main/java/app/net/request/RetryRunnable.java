package app.net.request;

import http.message.RequestContext;

/**
 * Helper runnable class to re-enqueue request to request scheduler after delay.
 */
public class RetryRunnable implements Runnable {

  public final RequestScheduler scheduler;
  public final RequestContext context;

  public RetryRunnable(RequestScheduler scheduler, RequestContext context) {
    this.scheduler = scheduler;
    this.context = context;
  }

  @Override
  public void run() {
    // Re-enqueuing goes through the same duplicate-key replacement as a fresh request.
    scheduler.enqueue(context);
  }

}
