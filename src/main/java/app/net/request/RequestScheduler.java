/*
 * Runs HTTP requests one at a time on a single background thread and keeps at most one pending
 * task per request key. A newer request with the same key cancels the older task. Each task checks
 * connectivity, has the request handler build the HTTP request, and executes it, always producing
 * an HttpResult. Back on the main thread it frees its key and passes the context to the handler. A
 * RequestRetryException from the handler becomes a delayed re-enqueue through RetryRunnable on the
 * main looper.
 */
package app.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.launcher.AuthorizationManager;
import launcher.util.LauncherLog;
import http.response.HttpResponseHandler;
import http.message.HttpRequest2;
import http.message.RequestContext;
import http.codec.HttpResult;

import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Performs request queueing logic.
 * <p/>
 * Schedules all requests to be launched one-by-one.
 * <p/>
 * Deletes repetitive requests from the planned requests queue and put the newest.
 *
 */
public class RequestScheduler extends RequestSchedulerBase {

  /**
   * A single thread means tasks start in submission order and never overlap.
   */
  public final Executor executor = Executors.newFixedThreadPool(1);
  /**
   * Bound to the main looper, so retried requests re-enter enqueue on the main thread.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Each key maps to the most recently enqueued task for it; put returns the task it replaces,
   * which enqueue cancels.
   */
  public final Map<List<String>, RequestTask> pendingTasks = new ConcurrentHashMap<>();

  public RequestScheduler(GDHttpClient httpClient, RequestHandler requestHandler) {
    super(httpClient, requestHandler);
  }

  /**
   * The body is compared through its string form, so a null body gives the text "null": a GET with
   * path "a" and no body keys as [service, "GET", "a", "null"].
   */
  public final List<String> taskKey(HttpRequest2 request) {
    return Arrays.asList(
        request.service, request.method.name(), request.path,
        String.valueOf(request.body));
  }


  /**
   * AsyncTask used to send GD requests.
   */
  public class RequestTask extends AsyncTask<Void, Void, RequestContext> {

    public final RequestContext context;

    public RequestTask(RequestContext context) {
      this.context = context;
    }

    @Override
    public RequestContext doInBackground(Void... voids) {
      // Connectivity is checked before building, so an offline device gets REQUEST_NETWORK_FAILED
      // without touching the registry or client.
      ConnectivityManager connMgr = (ConnectivityManager) AuthorizationManager.getInstance().getContext()
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
      boolean isConnected = activeInfo != null && activeInfo.isConnected();
      if (!isConnected) {
        context.response =  new HttpResult(HttpResult.ResultStatus.REQUEST_NETWORK_FAILED, -1, null, null, "No internet connection");
      } else {
        HttpResponseHandler responseHandler = new HttpResponseHandler();
        try {
          // An invalid request is turned into a REQUEST_INVALID result instead of escaping, so
          // onPostExecute still runs and the callback still hears about it.
          HttpUriRequest request = requestHandler.buildRequest(context);
          context.response = executeRequest(request,responseHandler);
        } catch (RequestInvalidException e) {
          LauncherLog.logInfo(this,"Invalid request: " + e.message);
          context.response =  new HttpResult(HttpResult.ResultStatus.REQUEST_INVALID, -1, null, null, e.message);
        }
      }
      return context;
    }

    @Override
    public void onPostExecute(RequestContext requestContext) {
      // Frees the key so a later identical request is not treated as a duplicate of this finished
      // one.
      pendingTasks.remove(taskKey(requestContext.request));
      LauncherLog.logInfo(this,"Removed a task, task count: " + pendingTasks.size());

      try {
        requestHandler.handleResponse(requestContext);
      } catch (RequestRetryException e) {
        LauncherLog.logInfo(this,"Request needs to restart for " +
                e.context.request.path + " after " + e.delayMillis + "ms");
        // A delay of zero still defers the re-enqueue to a later pass of the main looper rather
        // than recursing.
        handler.postDelayed(new RetryRunnable(RequestScheduler.this, e.context), e.delayMillis);
      }
    }

    /**
     * Never returns null: a null response or IOException becomes REQUEST_FAILED, and a
     * SocketException becomes SSL_ERROR with its message.
     */
    public final HttpResult executeRequest(HttpUriRequest request, ResponseHandler<HttpResult> responseHandler) {
      try {
        final HttpResult response = httpClient.execute(request, responseHandler);
        if (null != response) {
          LauncherLog.logInfo(this,"Request sent out. " + context.request.describe());
          return response;
        }
      } catch (SocketException socketException) {
        LauncherLog.logError(this,"SocketException: " + socketException.getMessage() + " Invalidate caches");
        return new HttpResult(HttpResult.ResultStatus.SSL_ERROR, -1, null, null, socketException.getMessage());
      } catch (IOException e) {
        LauncherLog.logError(this,"IOException: " + e.getMessage());
      }
      return new HttpResult(HttpResult.ResultStatus.REQUEST_FAILED, -1, null, null, "Request failed.");
    }

  }

  /**
   * Adds new request to be scheduled.
   * <p/>
   * Deletes request from queue with the same properties (present in HTTP request key defined by {@link #taskKey}).
   *
   * @param context context of request/response
   */
  @Override
  public void enqueue(RequestContext context) {
    final RequestTask task = new RequestTask(context);

    final HttpRequest2 request = context.request;
    // Registering before execution means the map is consulted for duplicates even while the older
    // task is still queued behind others.
    final RequestTask abandoned = pendingTasks.put(taskKey(request), task);
    if (null != abandoned) {
      LauncherLog.logInfo(this,"Dropped a request: " + request.describe());
      // cancel(false) does not interrupt; an abandoned task that has not started never runs, and
      // one already running finishes without its onPostExecute being called.
      abandoned.cancel(false);
    }
    LauncherLog.logInfo(this,"Added a task, task count: " + pendingTasks.size());
    task.executeOnExecutor(executor);
  }

}
