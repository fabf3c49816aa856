/*
 * Sends JSON requests to GEMS servers found by server discovery and returns the parsed JSON reply.
 * sendRequest checks for an auth token, copies the discovered MAIL server list and tries each
 * usable server in turn. For each server it calls requestJson, which owns one HTTP client and
 * retries plain I/O failures; requestJson calls execute to build, send and status-check a single
 * request. The token, the timeout and the path appended to each server address are shared by every
 * attempt. The reply from the first server that answers without an error object is returned;
 * otherwise the last failure is reported.
 */
package app.servers.discovery;

import android.text.TextUtils;

import app.gcs2.AppLog;
import app.gcs2.GcsException;
import app.gcs2.LogCache;
import app.gcs2.NoAuthTokenException;
import app.gcs2.ServiceLocator;
import io.file.StreamUtils;

import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpResponseException;
import com.solmetro.gd.apache.http.client.methods.HttpDelete;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpRequestBase;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.utils.AppServers;
import com.solmetro.utils.GdAuthToken;
import com.solmetro.utils.Shutdown;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GemsClient {
    public final Object owner;
    public final String path;
    public final String logTag;
    /**
     * Number of extra attempts requestJson makes after an IOException on one server, so a server
     * gets at most maxRetries + 1 tries; zero means one try and no retry.
     */
    public final int maxRetries;
    public final StreamUtils responseReader;
    public final Shutdown shutdown;
    /**
     * Used as both the connection timeout and the socket read timeout of each request.
     */
    public final int timeoutMillis;

    public GemsClient(String path, int timeout,
                      Object owner, String logTag,
                      final int maxRetries) {
        this.path = path;
        this.timeoutMillis = timeout;
        this.owner = owner;
        this.logTag = logTag;
        this.maxRetries = maxRetries;
        // Both helpers are looked up once here, so StreamUtils and Shutdown must be registered
        // with ServiceLocator before a client is built.
        responseReader = ServiceLocator.get(StreamUtils.class);
        shutdown = ServiceLocator.get(Shutdown.class);
    }

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Returns the shared AppServers instance, the source of the default URL scheme and of the
     * readiness flag that sendRequest passes on to each request.
     */
    public AppServers getServers() {
        return AppServers.instance;
    }

    /**
     * Sends one request on the given client and returns the reply body stream, which the caller
     * owns and must close. Only 200 and 201 return; every other status throws after the body is
     * closed. jsonRequest is sent only for POST and PUT and must be non-null for them.
     */
    public final InputStream execute(
            final GDHttpClient client,
            final URI uri, final String token,
            final boolean certVerify,
            final JSONObject jsonRequest,
            HttpMethod httpMethod) throws IOException, IllegalStateException {
        HttpRequestBase request;
        BasicHttpParams httpParams = new BasicHttpParams();
        // The params are replaced on the client before each request, so these timeouts apply to
        // every call made through it.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);

        client.setParams(httpParams);

        switch (httpMethod) {
            case GET:
                request = new HttpGet(uri);
                break;
            case POST:
                request = new HttpPost(uri);
                // The JSON text is sent as a UTF-8 string body, which matches the charset declared
                // in the Content-type header below.
                StringEntity se = new StringEntity(jsonRequest.toString(), "UTF-8");
                ((HttpPost) request).setEntity(se);
                break;
            case PUT:
                request = new HttpPut(uri);
                StringEntity pe = new StringEntity(jsonRequest.toString(), "UTF-8");
                ((HttpPut) request).setEntity(pe);
                break;
            case DELETE:
                request = new HttpDelete(uri);
                break;
            default:
                // Reached only for an HttpMethod value without a case above; each of the four
                // current values has one.
                throw new IllegalStateException("Invalid HTTP method");
        }

        request.setHeader("Content-type", "application/json; charset=utf-8");
        request.setHeader("Accept", "application/json");
        request.setHeader("X-Good-GD-AuthToken", token);
        request.setHeader("X-Good-GEMS-Scope", "USER");

        // Counts requests across the process in LogCache and logs the running total; for example,
        // the fifth request logs 5.
        long count = LogCache.cache.incrementAndGet("GemsRequest");
        AppLog.logWarningFormat(GemsClient.class, "GemsRequest", "GWComm execute %d", count);

        HttpResponse response = client.execute(request);
        int httpStatusCode = response.getStatusLine().getStatusCode();
        // Error replies have their body closed here so the connection is released before the
        // exception below leaves the method; success bodies stay open for the caller.
        if (httpStatusCode != HttpURLConnection.HTTP_OK && httpStatusCode != HttpURLConnection.HTTP_CREATED
                && response.getEntity() != null) {
            responseReader.close(response.getEntity().getContent());
        }
        switch (httpStatusCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                AppLog.logErrorMessage(owner, logTag, "GEMS request succeeded");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                // 404 and 409 become HttpResponseException carrying the status, so callers can
                // tell them apart from other failures, which become StatusException with the raw
                // code.
                throw new HttpResponseException(HttpURLConnection.HTTP_NOT_FOUND, "Failed to get HTTP response object from uri '" + AppLog.describe(uri) + "'. 404 Not Found");
            case HttpURLConnection.HTTP_CONFLICT:
                throw new HttpResponseException(HttpURLConnection.HTTP_CONFLICT, "Failed to get HTTP response object from uri '" + AppLog.describe(uri) + "'. 409 Conflict");
            default:
                throw new GcsException.StatusException("Failed to get HTTP response object from uri '"
                        + AppLog.describe(uri) + "'. Untracked exception or unknown reason.", httpStatusCode);
        }
        return response.getEntity().getContent();
    }

    /**
     * Opens a fresh client, calls execute and parses the body as a JSONObject, retrying on
     * IOException up to maxRetries times with a 3 second pause. The client is shut down and the
     * open-client counter is decremented on success and on every thrown exception.
     */
    public JSONObject requestJson(URI uri, String token, boolean ready, JSONObject content,
                                  HttpMethod httpMethod) throws JSONException, SocketException, IOException, IllegalStateException {
        // getAndIncrement returns the old count, so adding 1 logs the count including this client;
        // the finally block undoes the increment.
        AppLog.logWarningFormat(GemsClient.this, "GemsRequest", "GWComm create a HttpClient (opened=%d)",
                LogCache.openedClients.getAndIncrement() + 1);
        GDHttpClient client = new GDHttpClient();
        InputStream insteam = null;
        int attempt = 0;
        try {
            while (true) {
                try {
                    insteam = this.execute(client, uri, token, ready, content, httpMethod);
                    StringWriter stringWriter = new StringWriter();
                    responseReader.copy(insteam, stringWriter);
                    String response = stringWriter.toString();
                    // An empty body is parsed as an empty object rather than failing in JSON
                    // parsing, so a reply with no content still yields a JSONObject.
                    if (TextUtils.isEmpty(response)) {
                        response = "{}";
                    }
                    return new JSONObject(response);
                } catch (SocketException e) {
                    throw e;
                } catch (HttpResponseException e) {
                    throw e;
                } catch (GcsException.StatusException e) {
                    throw e;
                } catch (IOException e) {
                    // Closes the failed attempt's stream and clears the variable so the finally
                    // block does not close it a second time.
                    if (insteam != null) {
                        responseReader.close(insteam);
                        insteam = null;
                    }
                    // attempt counts failures so far. With maxRetries 2, failures 1 and 2 retry,
                    // and failure 3 gives 3 > 2 and rethrows, for three tries in all.
                    if (++attempt > this.maxRetries) {
                        AppLog.logVerboseFormat(owner, logTag, "%s: GEMS request failed %d times. Giving up.", "getJsonGetResponse()", attempt);
                        throw e;
                    }
                    AppLog.logVerboseFormat(owner, logTag, "%s: GEMS request failed : IOException, retrying (%d of %d)...",
                            "getJsonGetResponse()", attempt, this.maxRetries);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        AppLog.logVerboseFormatWithThrowable(owner, logTag, e1, "%s: Interrupted getHttpGetResponse() retry during Thread.sleep()",
                                "getJsonGetResponse()");
                        // Restores the interrupt flag that the catch cleared, then gives up with
                        // the original IOException rather than retrying.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } catch (IllegalStateException e) {
                    throw e;
                }
            }
        } finally {
            if (insteam != null) {
                responseReader.close(insteam);
            }
            // Each requestJson call creates its own GDHttpClient, so its connection manager is
            // shut down here whatever the outcome.
            client.getConnectionManager().shutdown();
            LogCache.openedClients.decrementAndGet();
        }
    }

    /**
     * A null body selects GET; any other body selects POST.
     */
    public JSONObject sendJson(final JSONObject body) throws GcsException {
        return sendRequest(body, body == null ? HttpMethod.GET : HttpMethod.POST);
    }

    /**
     * Tries each discovered server in list order until one returns a reply without an "error"
     * object. Throws NoAuthTokenException when no token is held, and a GcsException when no server
     * gives a usable reply.
     */
    public JSONObject sendRequest(final JSONObject body, final HttpMethod httpMethod)
            throws GcsException {
        String token = GdAuthToken.instance.token.get();
        // With no token, a refresh is requested and the call fails at once instead of sending a
        // request.
        if (token == null) {
            GdAuthToken.instance.refresh();
            throw new NoAuthTokenException();
        }

        AppServers appServers = getServers();
        // Discovery is rebuilt on each call for the MAIL service, and its available list is copied
        // into a new local list that the loop then works on.
        ServerDiscovery discovery = new ServerDiscovery(logTag, GemsService.MAIL);
        discovery.switchServerList();
        List<GDAppServer> serverList = new ArrayList<GDAppServer>();
        ServerList sl = discovery.availableList;
        // A null list leaves serverList empty, so the loop does not run and the "failed on all
        // server(s)" exception is thrown.
        if (sl != null) {
            serverList.addAll(sl.snapshot());
        }
        final String scheme = appServers.defaultScheme;
        URI uri;
        Exception lastException = null;
        String msg = "GEMS request skipping invalid server=";
        String msgFailedOn = "GEMS request failed on server '";
        for (GDAppServer srv : serverList) {
            // Entries that are not GemsServer are skipped without logging.
            if (!(srv instanceof GemsServer)) {
                continue;
            }
            final GemsServer gemsServer = (GemsServer) srv;
            String host = gemsServer.server;
            int port = gemsServer.port;
            // Servers with an empty host, a non-positive port or no default scheme are logged and
            // skipped; they do not set lastException.
            if (TextUtils.isEmpty(host) || port <= 0 || scheme == null) {
                String ignoreInfoMsg = new StringBuilder()
                        .append(msg)
                        .append(AppLog.describe(host))
                        .append(" port=")
                        .append(AppLog.describe(String.valueOf(port) + "protocol=" + scheme))
                        .toString();
                AppLog.logInfoMessage(owner, logTag, ignoreInfoMsg);
                continue;
            }
            // The address is the scheme, "://", host, ':' and port, with path appended unchanged,
            // so path must begin with a slash to stay separate from the port.
            String address = new StringBuilder()
                    .append(scheme)
                    .append("://")
                    .append(host)
                    .append(':')
                    .append(port)
                    .append(path)
                    .toString();
            try {
                uri = new URI(address);
            } catch (URISyntaxException ex) {
                String eMsg = new StringBuilder()
                        .append("GEMS request, URL error: uri=")
                        .append(AppLog.describe(address))
                        .append(". Continuing")
                        .toString();
                AppLog.logVerboseMessage(owner, logTag, eMsg);
                continue;
            }
            // Checked for each server after its URI is built, so a shutdown stops the remaining
            // servers; the loop then ends in one of the exceptions below.
            if (shutdown.isShuttingDown()) {
                AppLog.logWarningMessage(owner, logTag, "GEMS request ignored: Shutting down");
                break;
            }

            try {
                JSONObject jsonReceive = requestJson(uri, token, appServers.isReady(),
                        body, httpMethod);
                // An "error" object in the reply is turned into a GcsException named after the
                // error, and the name InvalidOrExpiredAuthToken also requests a token refresh
                // first.
                JSONObject jsonError = jsonReceive.optJSONObject("error");
                if (jsonError != null) {
                    String name = jsonError.optString("name");
                    if ("InvalidOrExpiredAuthToken".equals(name)) {
                        GdAuthToken.instance.refresh();
                    }
                    throw new GcsException("GEMS error=" + name);
                }
                return jsonReceive;
            } catch (JSONException e) {
                lastException = e;
                AppLog.logVerboseWithThrowable(owner, logTag, "GEMS request failed: Can't parse payload", e);
            } catch (SocketException e1) {
                lastException = e1;
                AppLog.logInfoWithThrowable(owner, logTag, "GEMS request failed: SocketException", e1);
            } catch (IOException ex) {
                lastException = ex;
                AppLog.logVerboseWithThrowable(owner, logTag, "GEMS request failed: IOException", ex);
            } catch (IllegalStateException ex) {
                lastException = ex;
                AppLog.logVerboseWithThrowable(owner, logTag, "GEMS request failed: IllegalStateException", ex);
            }
            String eMsg = new StringBuilder()
                    .append(msgFailedOn)
                    .append(AppLog.describe(host))
                    .append("'. Continuing")
                    .toString();
            AppLog.logVerboseMessage(owner, logTag, eMsg);
        }

        // Every server failed; report the last failure if there was one
        if (lastException != null) {
            throw new GcsException("Unexpected", lastException);
        }

        // Reached when no request failed, for example when every server was skipped or shutdown
        // stopped the loop before the first request.
        throw new GcsException(new StringBuilder()
                .append("GEMS request (")
                .append(logTag)
                .append(") failed on all server(s)")
                .toString());
    }
}
