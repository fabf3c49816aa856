/*
 * Turns a RequestContext into an HTTP request aimed at a server chosen from the service registry,
 * and then interprets the result. buildRequest prefers the cached server for the service,
 * otherwise picks an available one from the service's queue. It records that endpoint on the
 * request, resolves the path against its URL, and adds client and auth headers plus an optional
 * body. handleResponse logs the exchange and caches the endpoint after success. On a retryable
 * failure it drops the cached server and asks for an immediate retry if another server is
 * available. Otherwise it delivers the result or requests a delayed retry from the context's
 * RetrySchedule. handleResponse reads request.endpoint, so it relies on buildRequest having set
 * it.
 */
package app.net.request;

import android.text.TextUtils;

import launcher.util.LauncherLog;
import app.gems.CachedServer;
import app.gems.GemsServerRegistry;
import app.gems.ServerCache;
import app.gems.ServerEndpoint;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import auth.token.AuthToken;
import http.codec.HttpResult;
import app.retry.RetrySchedule;

import com.solmetro.gd.apache.http.client.methods.HttpDelete;
import com.solmetro.gd.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpRequestBase;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Queue;

/**
 * Builds requests and adds required headers + authentication member info.
 */
public class ServiceRequestHandler implements RequestSchedulerBase.RequestHandler {

  @Override
  public HttpUriRequest buildRequest(RequestContext context) throws RequestInvalidException {
    final HttpRequest2 request = context.request;
    final String service = request.service;
    final GemsServerRegistry registry = GemsServerRegistry.GemsServerHolder.INSTANCE;
    final Queue<ServerEndpoint> servers = registry.servers.get(service);
    // A missing or empty queue triggers a registry refresh; the queue is looked up again below
    // instead of reusing this reference.
    if (servers == null || servers.isEmpty()) {
      registry.refreshServers(service);
    }
    // A cached server is preferred; otherwise one is picked from the service's queue.
    ServerEndpoint serverEndpoint = registry.cache.getServer(service);
    if (serverEndpoint == null) {
      serverEndpoint = registry.findAvailable(registry.servers.get(service));
    }
    final String serviceUrl = serverEndpoint  != null ? serverEndpoint.url : null;
    final String path = request.path;
    // Stored before validation, so the request carries the chosen endpoint, possibly null, even
    // when building fails.
    request.endpoint = serverEndpoint;
    if (TextUtils.isEmpty(path)) {
      throw new RequestInvalidException("Request path can not be empty for service " + service);
    }
    // An empty URL here usually means neither the cache nor the queue yielded a server.
    if (TextUtils.isEmpty(serviceUrl)) {
      throw new RequestInvalidException("Request base url can not be empty for service " + service);
    }
    // Standard URI resolution: a base ending in "/api/" with path "items" gives ".../api/items", a
    // base without the trailing slash drops its last segment, and a path starting with "/"
    // replaces the base path.
    final URI uri = URI.create(serviceUrl).resolve(path);
    final HttpRequestBase requestBase;
    switch (request.method) {
      case POST:
        requestBase = new HttpPost(uri);
        break;
      case PUT:
        requestBase = new HttpPut(uri);
        break;
      case DELETE:
        requestBase = new HttpDelete(uri);
        break;
      case GET:
        requestBase = new HttpGet(uri);
        break;
      // Any other method value falls back to a GET.
      default:
        requestBase = new HttpGet(uri);
    }
    // The token is derived from the chosen server URL and fetched separately for each of the two
    // auth headers.
    AuthToken userDetails = new AuthToken(serviceUrl);
    requestBase.addHeader("Accept", request.contentType.getMimeType());
    requestBase.addHeader("x-user-agent", "android");
    requestBase.addHeader("x-gc-version", "2.3");
    requestBase.addHeader("X-Good-GD-AuthToken", userDetails.fetchToken());
    requestBase.addHeader("X-Auth-Token", userDetails.fetchToken());

    // Caller headers are added after the defaults; addHeader appends, so a repeated name is sent
    // twice rather than overriding.
    for (HttpRequest2.Header2 header : request.headers) {
      requestBase.addHeader(header.name, header.value);
    }

    final MessageBody body = request.body;
    // A body is attached only when it declares a content type and the method's request class
    // encloses an entity, so bodies on GET are dropped.
    if (body != null && body.contentType != null && requestBase instanceof HttpEntityEnclosingRequestBase) {
      final HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) requestBase;
      try {
        // On an encoding failure the exception is printed and the request is returned without a
        // body or Content-Type.
        StringEntity entity = new StringEntity(body.serializeBody(), "UTF-8");
        entityRequest.setEntity(entity);
        requestBase.addHeader("Content-Type", body.contentType.getMimeType());
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    return requestBase;
  }

  @Override
  public void handleResponse(RequestContext context) throws RequestRetryException {
    HttpRequest2 request = context.request;
    HttpResult result = context.response;

    // The scheduler sets a response on every path, so result is not null here.
    LauncherLog.logInfo(this,"RequestTask finished: status " +  result.httpStatus + " for url " + request.path);

    LauncherLog.traceMessage(this, "Request : " + request.describe());
    StringBuilder responseString = new StringBuilder();
    responseString.append("Response:").append(result.isSuccessful() ? "SUCCESSFUL" : "ERROR")
            .append("(").append(result.httpStatus).append(");");

    if (!TextUtils.isEmpty(result.errorMessage)) {
      responseString.append("APIError Details:").append(result.errorMessage).append(";");
    }

    responseString.append("Response Headers:");
    if (result.headers != null && !result.headers.isEmpty()) {
      for (String key : result.headers.keySet()) {
        responseString.append("  ").append("\"").append(key).append("\"");
        responseString.append(" = ").append("\"").append(result.headers.get(key)).append("\"").append(",");
      }
    } else {
      responseString.append("  ").append("Empty header");
    }
    responseString.append(";").append("Response Body:");

    responseString.append(result.body != null ? result.body.toDisplayString() : "Empty body");
    LauncherLog.traceMessage(this,"Response : " + responseString);

    // After success the endpoint becomes the cached server for the service, time-stamped, so the
    // next buildRequest picks it first.
    if (result.isSuccessful()) {
      final String service = request.service;
      final ServerEndpoint serverEndpoint = request.endpoint;
      final ServerCache serverCache = GemsServerRegistry.GemsServerHolder.INSTANCE.cache;
      // The server is only stored when it differs from the cached one.
      boolean alreadyCached = false;
      if (serverCache.entries.containsKey(service)) {
        CachedServer cachedServer = serverCache.entries.get(service);
        // Only URLs are compared; the cache is saved only when the endpoint changed.
        alreadyCached = serverEndpoint.url.equals(cachedServer.server.url);
      }
      if (!alreadyCached) {
        serverCache.entries.put(service, new CachedServer(serverEndpoint, System.currentTimeMillis()));
        serverCache.save();
      }
    } else {
      final HttpResult.ResultStatus status = result.status;
      // Invalid requests, offline failures and final statuses are not retried on another server.
      boolean retryNeeded = status != HttpResult.ResultStatus.REQUEST_INVALID
          && status != HttpResult.ResultStatus.REQUEST_NETWORK_FAILED
          && !result.isFinalStatus();
      if (retryNeeded) {
        HttpRequest2.HttpMethod requestType = request.method;
        // A 404 on PUT or DELETE skips server switching and cache eviction.
        boolean shouldIgnoreError = ((requestType == HttpRequest2.HttpMethod.PUT ||
                                      requestType == HttpRequest2.HttpMethod.DELETE) && result.httpStatus == 404);
        if (!shouldIgnoreError) {
          final String service = request.service;
          final ServerEndpoint serverEndpoint = request.endpoint;
          final GemsServerRegistry registry = GemsServerRegistry.GemsServerHolder.INSTANCE;
          final ServerCache serverCache = registry.cache;
          // Evicting the cached server stops the next build from choosing it again; the cache is
          // saved only if an entry was removed.
          if (serverCache.entries.remove(service) != null) {
            serverCache.save();
          }
          serverEndpoint.lastFailure = System.currentTimeMillis();

          // The retry goes out with no delay and consumes none of the retry schedule; without an
          // alternative server, control falls through to the schedule below.
          if (registry.findAvailable(registry.servers.get(service)) != null) {
            LauncherLog.logInfo(this,"Cannot connect to the current server,Trying another server..");
            throw new RequestRetryException(context);
          }
        }
      }
    }

    boolean filterAccepts = false;

    // Offline and invalid results go straight to the callback without consulting the retry
    // schedule.
    if (context.response.status != HttpResult.ResultStatus.REQUEST_NETWORK_FAILED
     && context.response.status != HttpResult.ResultStatus.REQUEST_INVALID) {
      RetrySchedule<HttpResult> retry = context.responseListener;
      filterAccepts = retry.filter.accept(result);

      // The callback fires once the filter accepts the result or no delays remain.
      if (filterAccepts || retry.delays.isEmpty()) {
        context.callback.onResponse(context.response, context.request);
      } else {
        // Delays are consumed from the front: with delays [1000, 5000], the first rejected result
        // retries after 1000 ms, the second after 5000 ms, and a third goes to the callback
        // unaccepted.
        Long delay = retry.delays.remove(0);
        throw new RequestRetryException(context, delay);
      }
    } else {
      context.callback.onResponse(context.response, context.request);
    }

  }
}
