/*
 * Bundles a request with the callback for its result and a retry schedule. The constructor does
 * not set response, and responseListener can be replaced later.
 */
package http.message;

import app.retry.RetrySchedule;

import http.codec.HttpResult;
import http.codec.ResponseCallback;

public class RequestContext {
    public final HttpRequest2 request;
    public final ResponseCallback callback;
    public HttpResult response;
    public RetrySchedule<HttpResult> responseListener;

    public RequestContext(HttpRequest2 request, ResponseCallback callback, RetrySchedule<HttpResult> responseListener) {
        this.request = request;
        this.callback = callback;
        this.responseListener = responseListener;
    }
}
