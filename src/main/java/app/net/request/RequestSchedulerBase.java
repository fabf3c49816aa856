package app.net.request;

import http.message.RequestContext;

import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;

/**
 * Base class for all classes which implement a logic of scheduling HTTP requests.
 */
public abstract class RequestSchedulerBase {

  /**
   * Shared by every request this scheduler sends: the client carries requests, the handler builds
   * them and interprets their results.
   */
  public final GDHttpClient httpClient;
  public final RequestHandler requestHandler;

  /**
   * Interface for classes which implement HTTP request parsing and
   * response processing.
   */
  public interface RequestHandler {
    /**
     * Builds request to be sent.
     *
     * @param requestContext
     *          request context
     * @return built HTTP request
     * @throws RequestInvalidException
     *          if the request can not be built
     */
    HttpUriRequest buildRequest(RequestContext requestContext) throws RequestInvalidException;
    
    /**
     * Handles response.
     *
     * @param requestContext
     *          context of request/response
     * @throws RequestRetryException
     *          if the request has to be sent again
     */
    void handleResponse(RequestContext requestContext) throws RequestRetryException;
  }

  public RequestSchedulerBase(GDHttpClient httpClient, RequestHandler requestHandler) {
    this.httpClient = httpClient;
    this.requestHandler = requestHandler;
  }

  /**
   * Schedules the request held by the context; retried requests come back through this same
   * method.
   */
  public abstract void enqueue(RequestContext context);

}
