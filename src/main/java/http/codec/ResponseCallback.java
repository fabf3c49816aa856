/*
 * Receives a finished exchange's result together with the request that produced it.
 */
package http.codec;

import http.message.HttpRequest2;

public interface ResponseCallback {
    void onResponse(HttpResult httpResult, HttpRequest2 httpRequest);
}
