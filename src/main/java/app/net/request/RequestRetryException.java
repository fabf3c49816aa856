/*
 * Carries a request context back to the scheduler so it is enqueued again, after delayMillis
 * milliseconds; the one-argument constructor means no delay.
 */
package app.net.request;

import http.message.RequestContext;

/**
 * Exception thrown in order to re-enqueue request.
 */
public class RequestRetryException extends Exception {

  public final RequestContext context;
  public final long delayMillis;

  public RequestRetryException(RequestContext context) {
    this.context = context;
    delayMillis = 0;
  }

  public RequestRetryException(RequestContext context, long delayMillis) {
    this.context = context;
    this.delayMillis = delayMillis;
  }

}
