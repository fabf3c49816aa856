/*
 * Loads WebView pages through a GDHttpClient and hands the results back to the WebView as
 * WebResourceResponse objects. The constructor attaches this client and a JavaScript bridge to the
 * WebView. JsBridge.postMessage stores action maps under their gd_uuid_gd key, and
 * shouldInterceptRequest uses that key to restore the original action URL and request body. It
 * then copies the page's headers, executes the request with optional NTLM/Digest/Basic
 * credentials, stores cookies, and decodes gzip. It also turns redirects, 401 challenges, retrieve
 * mode and I/O failures into responses the WebView accepts. State is shared through the
 * SessionState default instance (settings flags, activity and WebView references) and through
 * pendingActions, which the bridge thread writes and the intercept thread reads.
 */
package app.adal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpRequest;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.HttpStatus;
import com.solmetro.gd.apache.http.auth.AuthScope;
import com.solmetro.gd.apache.http.auth.NTCredentials;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpOptions;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpRequestBase;
import com.solmetro.gd.apache.http.client.params.CookiePolicy;
import com.solmetro.gd.apache.http.client.params.HttpClientParams;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.apache.http.protocol.BasicHttpContext;
import com.solmetro.gd.apache.http.protocol.HttpContext;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.gd.net.GDNetUtility;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.microsoft.aad.adal.WebViewClientWrapper;

import app.artifex.AsStringHelper;
import app.gcs2.AppLog;
import lib.common.auth.secret.Password;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView client that wraps a WebViewClientWrapper and forwards page callbacks to it. Its public
 * fields hold shared request state: host, userName, password and domain feed createHttpContext,
 * and host is reassigned whenever a 401 challenge arrives.
 */
@SuppressWarnings("unused")
public class SecureWebViewClient extends WebViewClientWrapper {
    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static final String TAG = "adal-ui";

    /// Request headers (upper case) that are not copied to the outgoing HTTP request.
    public HashSet<String> skipHeaders = new HashSet<>();

    /**
     * The wrapped client; onPageStarted, onPageFinished and the String form of
     * shouldOverrideUrlLoading forward to it after logging.
     */
    public WebViewClientWrapper delegate;
    /**
     * Stays -1 until the first onPageStarted, so an onPageFinished before that measures from -1
     * rather than from a real start time.
     */
    public long pageStartTime = -1;
    /**
     * Shared default session whose settings map supplies the Boolean flags ignoreLocalCache,
     * intercept, retrieve, nslookup and apacheRedirect; a missing flag counts as off.
     */
    public SessionState session;
    public Context context;
    /**
     * Used as the AuthScope host and NTCredentials workstation in createHttpContext;
     * shouldInterceptRequest sets it to the request host when a 401 with WWW-Authenticate arrives.
     */
    public String host;
    /**
     * Credentials are only applied when this is non-empty; the password and domain are ignored
     * otherwise.
     */
    public String userName = "";
    public Password password = new Password(new char[0]);
    public String domain = "";
    /// Action maps posted from JavaScript, keyed by their gd_uuid_gd value.
    public Map<String, Map<String, Object>> pendingActions = null;


    /**
     * Each new instance overwrites the activity and WebView references in the shared default
     * session, so the most recently built client owns them. skipHeaders is filled before the
     * client is attached, so the first intercepted request already sees it. Example: with
     * ignoreLocalCache TRUE the set holds six cache-validator names plus X-GD-UUID; otherwise it
     * holds only X-GD-UUID.
     */
    public SecureWebViewClient(Activity activity, WebView webView, WebViewClientWrapper client) {
        super(client);
        delegate = client;
        this.session = SessionState.defaultInstance;
        this.session.activityRef = new WeakReference<>(activity);
        this.session.webViewRef = new WeakReference<>(webView);
        context = Application.secureContext;
        // Boolean.TRUE.equals treats a missing or non-Boolean setting as false instead of
        // throwing.
        if (Boolean.TRUE.equals(this.session.settings.get("ignoreLocalCache"))) {
            // Names are stored upper case because shouldInterceptRequest upper-cases each header
            // name before checking this set.
            skipHeaders.add("If-Match".toUpperCase());
            skipHeaders.add("If-Modified-Since".toUpperCase());
            skipHeaders.add("If-None-Match".toUpperCase());
            skipHeaders.add("If-Unmodified-Since".toUpperCase());

            skipHeaders.add("ETag".toUpperCase());
            skipHeaders.add("Last-Modified".toUpperCase());
        }
        // X-GD-UUID is only read locally to find the pending action, so it is never forwarded to
        // the server.
        skipHeaders.add("X-GD-UUID".toUpperCase());

        // After these calls the WebView sends its callbacks here, and page JavaScript can call
        // JsBridge methods through the global object named bridge.
        webView.setWebViewClient(this);
        webView.addJavascriptInterface(new JsBridge(), "bridge");
    }

    public static String getUuidFromUri(Uri uri) {
        Set<String> params;
        try {
            params = uri.getQueryParameterNames();
        } catch (UnsupportedOperationException e) {
            params = new HashSet<>();
        }
        return params.contains("gd_uuid_gd") ? uri.getQueryParameter("gd_uuid_gd") : null;
    }

    /**
     * Returns null when userName is empty, and the caller then executes without a context.
     * Otherwise it registers NTCredentials on the given client for host and any port, and sets the
     * scheme preference NTLM, then Digest, then Basic. Because the credentials live on the client,
     * each new GDHttpClient needs this call before execute.
     */
    public final HttpContext createHttpContext(GDHttpClient client) {
        HttpContext context = null;

        if (!TextUtils.isEmpty(userName)) {
            context = new BasicHttpContext();
            client.getCredentialsProvider().setCredentials(
                new AuthScope(host, AuthScope.ANY_PORT),
                new NTCredentials(userName, AsStringHelper.asString(password), host, domain));

            List<String> authpref = new ArrayList<>(3);
            authpref.add("NTLM");
            authpref.add("Digest");
            authpref.add("Basic");
            context.setAttribute("http.auth.scheme-pref", authpref);
        }
        return context;
    }

    /**
     * Formats headers for logging, one per line as 'Name': "value". An empty request gives "
     * None", whose leading space separates it from the preceding text in the log format.
     */
    public final String formatRequestHeaders(HttpRequest request) {
        Header[] headers = request.getAllHeaders();
        String result;
        if (headers.length <= 0) {
            result = " None";
        } else {
            StringBuilder sb = new StringBuilder();
            for (Header header : headers) {
                sb.append("\n'").append(header.getName()).append("': \"").append(header.getValue()).append("\"");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Same layout as formatRequestHeaders, but for a plain map; a null or empty map also yields "
     * None".
     */
    public final String formatHeaderMap(Map<String, String> headers) {
        String result;
        if (headers == null || headers.size() <= 0) {
            result = " None";
        } else {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                sb.append("\n'").append(entry.getKey()).append("': \"").append(entry.getValue()).append("\"");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Returns " null" without quotes for null, so a missing value can be told apart from the
     * literal string "null" in logs.
     */
    public final String quote(String s) {
        return s == null ? " null" : String.format(Locale.US, "\"%s\"", s);
    }

    public final String quotedThreadName() {
        return quote(Thread.currentThread().getName());
    }

    /**
     * Calls uri.toString(), so uri must not be null.
     */
    public final String quotedUri(Uri uri) {
        return quote(uri.toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Casting to float before dividing keeps the fraction. Example: 2456 ms becomes 2.456 and
        // is logged as "2.46".
        long elapsedMills = SystemClock.elapsedRealtime() - pageStartTime;
        double elapsedSeconds = (float) elapsedMills / 1000.0;
        AppLog.logErrorFormat(this, TAG, "onPageFinished(\"%s\") %s %s",
                url,
                String.format(Locale.US, "%.02f", elapsedSeconds),
                quotedThreadName()
        );
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The start time is recorded before the delegate runs, so the delegate's own work counts
        // in the logged duration.
        pageStartTime = SystemClock.elapsedRealtime();
        AppLog.logErrorFormat(this, TAG, "onPageStarted(\"%s\") %s", url, quotedThreadName());
        delegate.onPageStarted(view, url, favicon);
    }

    public class JsBridge {
        @JavascriptInterface
        public String getStr () {
            // getClass() here is JsBridge, so this returns "JsBridge".
            String x = this.getClass().getSimpleName();
            return x;
        }

        /**
         * Only logs the message and echoes it back to the caller.
         */
        @JavascriptInterface public String alert(String msg) {
            AppLog.logErrorFormat(this, TAG, "alert(%s)", msg);
            return msg;
        }

        /**
         * Parses msg as a JSON object and copies its top-level keys into a map. It returns "" on
         * success, or the JSONException text when parsing fails; a failed parse stores nothing.
         * Values keep their org.json types, so nested objects stay JSONObject or JSONArray.
         */
        @JavascriptInterface public String postMessage(String msg) {
            AppLog.logErrorFormat(this, TAG, "postMessage(%s)", msg);
            JSONObject json = null;
            Iterator<String> kit = null;
            String ret = "";
            try {
                json = new JSONObject(msg);
                kit = json.keys();
            } catch (JSONException e) {
                ret = e.toString();
            }
            Map<String, Object> dictionary = new HashMap<>();

            // kit stays null after a parse failure, so the loop is skipped and the dictionary
            // stays empty.
            while ((kit != null) && (kit.hasNext())) {
                String k = kit.next();
                Object v = json.opt(k);
                dictionary.put(k, v);
            }


            if (dictionary.containsKey("uniqueAction")) {
                String uuid = getUuidFromUri(Uri.parse((String) dictionary.get("uniqueAction")));
                // The map is created lazily under the outer instance's lock so concurrent bridge
                // calls create it only once. It is a synchronized map because the intercept thread
                // reads it while the bridge writes.
                synchronized (SecureWebViewClient.this) {
                    if (pendingActions == null) pendingActions = Collections.synchronizedMap(new HashMap<String, Map<String, Object>>());
                }
                // A later message with the same uuid replaces the earlier entry.
                pendingActions.put(uuid, dictionary);
            }
            return ret;
        }
    }

    /**
     * Runs on a WebView worker thread. It returns null, letting the WebView load the URL itself,
     * for favicon requests and when neither the intercept nor the retrieve setting is TRUE.
     * Otherwise it executes the request with its own client and always builds a response.
     * Android's WebResourceResponse rejects status codes in 300–399, which is why redirects below
     * are rewritten to 200 or 404.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest req) {
        // Boolean.TRUE is used only as the value to compare settings against; a missing setting
        // never matches.
        Boolean isHandled = Boolean.TRUE;
        // Favicon requests return before UiStartTask is posted, so they get no start/complete
        // pair.
        if (req.getUrl().toString().endsWith("/favicon.ico")) {
            return null;
        }

        String method = req.getMethod();
        WebResourceResponse response = null;
        final Activity activity = this.session.activityRef.get();

        AppLog.logErrorFormat(this, TAG, "shouldInterceptRequest main:%s %s %s %s.",
                req.isForMainFrame(),
                quote(method),
                quotedUri(req.getUrl()),
                quotedThreadName());

        // UiStartTask and the UiCompleteTask near the end are both posted to the UI thread on
        // every path past the favicon check.
        activity.runOnUiThread(new UiStartTask(this));

        if (isHandled.equals(this.session.settings.get("intercept"))
                || isHandled.equals(this.session.settings.get("retrieve"))) {
            Uri originalUri;
            Uri requestUri = req.getUrl();

            // The lookup is skipped when the host begins with a digit, such as 10.0.0.1. The
            // result goes to NslookupCallback, and the request below does not use it.
            if (isHandled.equals(this.session.settings.get("nslookup"))) {
                String lookupName = requestUri.getHost();
                if (Character.isDigit(lookupName.charAt(0))) {
                    AppLog.logErrorFormat(this, TAG, "Not sending nslookup for digits %s.", quote(lookupName));
                } else {
                    AppLog.logErrorFormat(this, TAG, "Sending nslookup for %s ...", quote(lookupName));
                    GDNetUtility.getInstance().nslookup(lookupName, GDNetUtility.GDNslookupType.GDNslookupARECORD, new NslookupCallback(this));
                }
            }

            // A new client is created for each request. It is shut down further down unless its
            // connection still backs a response body or an asset was loaded.
            GDHttpClient client = new GDHttpClient();
            HttpRequestBase httpRequest = null;
            HttpEntity httpEntity = null;

            // Upper-casing lets a method such as "post" match the switch below.
            String methodName = req.getMethod().toUpperCase();
            String uuid = getUuidFromUri(requestUri);

            // Only the uuid from the URL query is used to restore origAction here. The X-GD-UUID
            // fallback comes later, so a header-only uuid affects the body but not the target URL.
            if ((uuid != null) && (pendingActions != null) && (pendingActions.get(uuid) != null)) {
                Map<String, Object> dictionary = pendingActions.get(uuid);
                String uriPart = (String) dictionary.get("origAction");
                originalUri = Uri.parse(uriPart);
            } else {
                originalUri = requestUri;
            }
            String requestString = originalUri.toString();
            
            Map<String, String> headersFromReq = req.getRequestHeaders();
            // The header value is parsed as a URI, and its gd_uuid_gd is used only when the
            // request URL had none.
            if ((headersFromReq != null) && headersFromReq.containsKey("X-GD-UUID")) {
                AppLog.logErrorFormat(this, TAG, "Request has header %s with value %s", quote("X-GD-UUID"), quote(headersFromReq.get("X-GD-UUID")));
                if (uuid == null) {
                    String headerValue = headersFromReq.get("X-GD-UUID");
                    Uri temp = Uri.parse(headerValue);
                    uuid = getUuidFromUri(temp);
                }
            }

            ResponseHolder responseHolder = null;

            // When a pending action matches, its requestBody becomes a UTF-8 entity. A missing
            // body is turned into an IllegalStateException and then a 404 holder, so no request is
            // sent.
            if (uuid != null && pendingActions != null && pendingActions.get(uuid) != null) {
                Map<String, Object> map = pendingActions.get(uuid);
                String bodyData = (String) map.get("requestBody");

                try {
                    if (bodyData == null)
                        throw new IllegalStateException ("Cannot set entity bodyData to null");
                    httpEntity = new StringEntity(bodyData, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalStateException e) {
                    AppLog.logInfoWithThrowable(this, TAG, "Failed to set body Entity", e);
                    responseHolder = new ResponseHolder(HttpStatus.SC_NOT_FOUND, "Failed to set body Entity" + quote(methodName));
                }
            }

            // Only OPTIONS, POST and GET are built. Any other method leaves httpRequest null and
            // becomes a 404 "Unsupported method". GET never carries the body, and OPTIONS drops it
            // after logging.
            switch (methodName) {
                case "OPTIONS":
                    if (httpEntity != null) {
                        AppLog.logInfoMessage(this, TAG, "Sorry, HTTP OPTIONS with body isn't supported.");
                    }
                    httpRequest = new HttpOptions(requestString);
                    break;
                case "POST":
                    HttpPost post = new HttpPost(requestString);
                    if (httpEntity != null) {
                        post.setEntity(httpEntity);
                    }
                    httpRequest = post;
                    break;
                case "GET":
                    HttpGet getRequest = new HttpGet(requestString);
                    httpRequest = getRequest;
                    break;
            }

            if (responseHolder != null) {
                // The request body could not be set, so the request is not sent.
            } else if (httpRequest == null) {
                responseHolder = new ResponseHolder(HttpStatus.SC_NOT_FOUND, "Unsupported method " + quote(methodName));
            } else {
                HttpParams httpParams = httpRequest.getParams();
                // There is a 20-second connect timeout with browser-compatible cookies. Unless
                // apacheRedirect is TRUE, the client does not follow redirects, so 3xx responses
                // reach the redirect handling below.
                HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
                HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);
                if (!isHandled.equals(this.session.settings.get("apacheRedirect")))
                    httpParams.setParameter("http.protocol.handle-redirects", Boolean.FALSE);

                AppLog.logErrorFormat(this, TAG, "Default headers for %s %s", quotedUri(originalUri), formatRequestHeaders(httpRequest));

                // Every page header is copied except those named in skipHeaders, compared in upper
                // case. setHeader replaces any default header of the same name.
                Map<String, String> headers = headersFromReq;
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    String headerName = headerEntry.getKey();
                    if (!skipHeaders.contains(headerName.toUpperCase())) {
                        httpRequest.setHeader(headerName, headerEntry.getValue());
                    }
                }

                // This overrides whatever the page asked for, so the body arrives plain or gzip,
                // and the gzip case is decoded below.
                httpRequest.setHeader("Accept-Encoding", "identity, gzip");
                AppLog.logErrorFormat(this, TAG, "Web resource request headers for %s %s", quotedUri(originalUri), formatRequestHeaders(httpRequest));

                HttpResponse apacheHttpResponse = null;
                long before = SystemClock.elapsedRealtime();
                try {
                    // Credentials are registered on this client only when userName is set;
                    // otherwise execute runs without a context.
                    HttpContext httpContext = createHttpContext(client);

                    if (null == httpContext) {
                        apacheHttpResponse = client.execute(httpRequest);
                    } else {
                        apacheHttpResponse = client.execute(httpRequest, httpContext);
                    }

                } catch (IOException e) {
                    // On an I/O failure, status 200 and loadError are set so the HTML error page
                    // built below replaces the body.
                    AppLog.logErrorFormat(this, TAG, "IOException executing HTTP %s %s.", quotedUri(originalUri), e.toString());
                    responseHolder = new ResponseHolder(this.context);
                    responseHolder.originalUri = originalUri;
                    responseHolder.loadError = e;
                    responseHolder.setStatus(HttpStatus.SC_OK, null);
                }

                long after = SystemClock.elapsedRealtime();
                long elapsed = after - before;
                // The same float division as onPageFinished; for example 20000 ms is logged as
                // "20.00".
                double elapsedSeconds = (float) elapsed / 1000.0;
                AppLog.logErrorFormat(this, TAG, "Elapsed time for %s redirecting:%b %s %s", quotedUri(originalUri), HttpClientParams.isRedirecting(httpParams), String.format(Locale.US, "%.02f", elapsedSeconds), quotedThreadName());

                // Reached only when execute succeeded, because every failure path has already set
                // responseHolder.
                if (null == responseHolder) {
                    responseHolder = new ResponseHolder(this.context);
                    Uri referer = req.getUrl();
                    responseHolder.setStatus(apacheHttpResponse.getStatusLine().getStatusCode(), apacheHttpResponse.getStatusLine().getReasonPhrase());
                    Header[] headers2 = apacheHttpResponse.getAllHeaders();
                    responseHolder.headers = new HeaderMap(responseHolder.settings);
                    CookieManager cookieManager = CookieManager.getInstance();
                    Uri responseUri = referer;
                    for (Header header : headers2) {
                        String headerName = header.getName().trim();
                        String headerValue = header.getValue().trim();
                        responseHolder.headers.putHeader(headerName, headerValue);
                        // The lower-cased contains check matches both Set-Cookie and Set-Cookie2.
                        if (headerName.toLowerCase().contains("set-cookie")) {
                            String uriString = responseUri.toString();
                            int idx = uriString.contains("?") ? uriString.indexOf("?") : uriString.length();
                            cookieManager.setCookie(uriString.substring(0, idx), headerValue);
                            AppLog.logErrorFormat(responseHolder, TAG, "httpClientCookie: %s", uriString.substring(0, idx));
                        }
                    }
                    responseHolder.encoding = responseHolder.headers.charset;
                    // flush writes the cookies just set, so later WebView loads see them.
                    cookieManager.flush();


                    String mimeType = null;
                    String encoding = null;

                    HttpEntity entity = apacheHttpResponse.getEntity();
                    if (entity != null) {
                        Header contentHeader = entity.getContentType();
                        if (contentHeader != null) {
                            mimeType = contentHeader.getValue();
                            // Example: "text/html; charset=utf-8" gives mimeType "text/html" and
                            // the local encoding "; charset=utf-8", semicolon included. The local
                            // value is only logged, while the response uses
                            // responseHolder.encoding.
                            int chsetIdx = mimeType.indexOf(';');
                            if (chsetIdx >= 0) {
                                encoding = mimeType.substring(chsetIdx);
                                mimeType = mimeType.substring(0, chsetIdx).trim();
                            }
                            responseHolder.mimeType = mimeType;
                        } else {
                            // With no Content-Type header, the response carries no encoding.
                            responseHolder.encoding = null;
                        }
                    }

                    AppLog.logWarningFormat(responseHolder, TAG, "setFromHttpResponse - status=%d reason=%s contentType=%s contentEncodeing=%s", responseHolder.statusCode, responseHolder.reasonPhrase, responseHolder.mimeType, responseHolder.encoding);
                    long inputStreamLength = -1;
                    InputStream is = null;
                    entity = apacheHttpResponse.getEntity();
                    if (entity != null) {
                        // A negative length means the entity did not report its size.
                        inputStreamLength = entity.getContentLength();

                        try {
                            is = entity.getContent();
                            Map.Entry<String, String> header = responseHolder.headers.findHeader("Content-Encoding");
                            // The stream is wrapped in a gzip decoder, and Content-Encoding is
                            // removed so the WebView does not decode it a second time. The
                            // GZIPInputStream constructor reads the gzip header, so a corrupt body
                            // falls into the IOException branch and becomes a 404 with no stream.
                            if (header != null && header.getValue().contains("gzip")) {
                                is = new GZIPInputStream(is);
                                // The body is decompressed here, so the encoding header no longer applies.
                                Map.Entry<String, String> encodingHeader = responseHolder.headers.findHeader("Content-Encoding");
                                if (encodingHeader != null) {
                                    responseHolder.headers.map.remove(encodingHeader.getKey());
                                }
                            }
                        } catch (IOException e) {
                            responseHolder.setStatus(HttpStatus.SC_NOT_FOUND, e.toString());
                            is = null;
                        }
                    }

                    // A 401 is left unchanged here and handled after the response is built. Status
                    // 300–399 goes to redirect resolution, and everything else is injected as the
                    // body.
                    if (responseHolder.statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    } else if (responseHolder.statusCode >= HttpStatus.SC_MULTIPLE_CHOICES && responseHolder.statusCode < HttpStatus.SC_BAD_REQUEST) {
                        Uri uri = req.getUrl();
                        Map.Entry<String, String> locationHeader = responseHolder.headers.findHeader("Location");

                        // A missing Location leaves redirectUri null. Only the warning below is
                        // logged, and no redirect is posted.
                        String uriForSecondRedirect = locationHeader != null ? locationHeader.getValue() : null;
                        Uri redirectUri = null;
                        if (uriForSecondRedirect != null) {
                            redirectUri = Uri.parse(uriForSecondRedirect);
                        }
                        if (redirectUri == null) {
                            AppLog.logWarningMessage(responseHolder, TAG, "uriForRedirect - location is null");
                        } else if (redirectUri.toString().startsWith("urn:ietf:wg:oauth:2.0:oob")) {
                            // The out-of-band redirect URI is used as it is.
                        } else {
                            // Resolve a partial location against the request URI.
                            Uri.Builder builder = redirectUri.buildUpon();
                            if (redirectUri.getScheme() == null) {
                                builder.scheme(uri.getScheme());
                            }
                            if (redirectUri.getEncodedAuthority() == null) {
                                builder.encodedAuthority(uri.getEncodedAuthority());
                            }
                            // A relative path without a leading slash is resolved against the
                            // request's folder. Example: request path /a/b with Location c/d gives
                            // folder /a/ and path /a/c/d.
                            if (redirectUri.isRelative() && redirectUri.getPath() != null) {
                                if (!redirectUri.getPath().startsWith("/")) {
                                    String currentPath = uri.getPath();
                                    // An empty request path falls back to "/", so the folder
                                    // becomes "/".
                                    if (!TextUtils.isEmpty(currentPath)) {
                                    } else {
                                        AppLog.logWarningFormat(responseHolder, TAG, "uriForRedirec empty parent Uri path:%s", currentPath);
                                        currentPath = "/";
                                    }
                                    // The folder keeps its trailing slash; lastIndexOf of "/a/b"
                                    // is 2, so the substring is "/a/".
                                    String folderPath = currentPath.substring(0, currentPath.lastIndexOf('/') + 1);
                                    AppLog.logErrorFormat(responseHolder, TAG, "uriForRedirect builder path:%s folder:%s", currentPath, folderPath);
                                    builder.path(folderPath);
                                    for (String seg : redirectUri.getPathSegments()) {
                                        builder.appendPath(seg);
                                    }
                                }
                            }

                            Uri builtUri = builder.build();
                            AppLog.logErrorFormat(responseHolder, TAG, "uriForRedirect %s uri:%d loc:%d abs:%b rel:%b", responseHolder.quoteUri(builtUri), uri.getPathSegments().size(), redirectUri.getPathSegments().size(), redirectUri.isAbsolute(), redirectUri.isRelative());
                            redirectUri = builtUri;
                        }
                        // A redirect to the same URL is only logged and is still followed below.
                        if (redirectUri != null && redirectUri.equals(uri)) {
                            AppLog.logWarningFormat(responseHolder, TAG, "Redirect to same location %s %s", responseHolder.quoteUri(uri), responseHolder.headers.map.toString());
                        }

                        String loadError = null;
                        // For 301, 302, 303, 305 and 307, a known Location enables injection, so a
                        // PostRedirectTask loads it later. The status is then rewritten to 200.
                        // Other 3xx codes, such as 300, 304 and 308, become 404.
                        switch (responseHolder.statusCode) {
                            case HttpStatus.SC_MOVED_PERMANENTLY:
                            case HttpStatus.SC_MOVED_TEMPORARILY:
                            case HttpStatus.SC_SEE_OTHER:
                            case HttpStatus.SC_USE_PROXY:
                            case 307:
                                if (redirectUri != null) {
                                    responseHolder.injectionEnabled = true;
                                    responseHolder.uri = redirectUri;
                                }

                                ResponseBody body = responseHolder.injectedStream;
                                // When a body stream exists and injection is enabled, the body is
                                // drained rather than shown. assetLoaded then keeps the client
                                // from being shut down below.
                                if ((body == null ? null : body.stream) != null) {
                                    if (responseHolder.injectionEnabled) {
                                        AppLog.logErrorFormat(responseHolder, TAG, "Connection will be drained for %d %s %s %s", responseHolder.statusCode, responseHolder.quoteUri(uri), responseHolder.quoteUri(redirectUri), responseHolder.headers.map.toString());
                                        long bytesDrained = responseHolder.drainStream();
                                        AppLog.logErrorFormat(responseHolder, TAG, "Drain %d %s", bytesDrained, responseHolder.quoteUri(uri));
                                        responseHolder.assetLoaded = true;
                                        loadError = "Connection drained";
                                    } else {
                                        responseHolder.injectAsset(req, client, inputStreamLength, is);
                                    }
                                }
                                responseHolder.setStatus(HttpStatus.SC_OK, loadError);
                                break;
                            default:
                                responseHolder.setStatus(HttpStatus.SC_NOT_FOUND, "Unhandled redirect status code");
                                break;
                        }
                    } else {
                        responseHolder.injectAsset(req, client, inputStreamLength, is);
                    }
                    // The full status line is logged next to both the content-type and holder
                    // encodings for comparison.
                    String protocolVersion = apacheHttpResponse.getStatusLine().toString();
                    AppLog.logErrorFormat(responseHolder, TAG, "Response building %s %s %s %s %s\n%s", responseHolder.quoteUri(req.getUrl()), responseHolder.quote(protocolVersion), responseHolder.quote(responseHolder.mimeType), responseHolder.quote(encoding), responseHolder.quote(responseHolder.encoding), responseHolder.headers.toString());
                }
            }

            AppLog.logErrorFormat(this, TAG, "Executed HTTP for %s %s", quotedUri(requestUri), quotedThreadName());
            
            boolean shouldDrain = false;
            // Redirects are replayed on the WebView's thread through PostRedirectTask. A loaded
            // asset clears client so its connection is not shut down.
            if (responseHolder.injectionEnabled) {
                if (responseHolder.uri != null) {
                    view.post(new PostRedirectTask(this, responseHolder.uri, view));
                }
                if (responseHolder.assetLoaded) client = null;
            } else if (responseHolder.statusCode == HttpStatus.SC_UNAUTHORIZED &&
                       responseHolder.headers.findHeader("WWW-Authenticate") != null) {
                host = requestUri.getHost();
                this.session.activityRef.get().runOnUiThread(new ShowCredentialTask(this, view));
                responseHolder.setStatus(HttpStatus.SC_OK, null);
                responseHolder.mimeType = "text/html";
            }
            
            // The connection is shut down only when nothing still reads from it; a live body
            // stream needs the connection left open.
            if (client != null && ((responseHolder.injectedStream == null ? null : responseHolder.injectedStream.stream) == null)) {
                AppLog.logErrorFormat(this, TAG, "Shutting down connection in get loop for %s", quotedUri(requestUri));
                client.getConnectionManager().shutdown();
            }

            // In retrieve mode, the body is fetched and drained, and the WebView receives a 404
            // "Retrieve mode." instead of the content.
            if (isHandled.equals(this.session.settings.get("retrieve"))) {
                AppLog.logErrorFormat(this, TAG, "Retrieve mode, connection will be drained %s %d %s headers:%s", quotedUri(requestUri), responseHolder.statusCode, quote(responseHolder.reasonPhrase), formatHeaderMap(responseHolder.headers.map));
                long bytesDrained = responseHolder.drainStream();
                AppLog.logErrorFormat(this, TAG, "Retrieval drain %d %s", bytesDrained, quotedThreadName());
                shouldDrain = true;
            }

            if (shouldDrain) {
                responseHolder = new ResponseHolder(HttpStatus.SC_NOT_FOUND, "Retrieve mode.");
            }

            // Builds a self-contained HTML error page from localized strings, with the URI and
            // exception message HTML-encoded. A null message is shown as "null". The page replaces
            // all previous headers.
            if (responseHolder.loadError != null) {
                Resources res = responseHolder.context.getResources();
                String not_available = res.getString(R.string.adal_webpage_not_available);
                String error = res.getString(R.string.adal_error);
                String uriString = responseHolder.originalUri != null ? TextUtils.htmlEncode(responseHolder.originalUri.toString()) : "";
                String errorMsg = error + " " + TextUtils.htmlEncode(String.valueOf(responseHolder.loadError.getMessage()));
                String eol = "\n";

                String template = "<html>\n" +
                        "    <head>\n" +
                        "        <meta charset=\"utf-8\"/>\n" +
                        "        <meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\" name=\"viewport\"/>\n" +
                        "    </head>\n" +
                        "    <body style=\"margin: 0;\n" +
                        "  background: rgba(255, 255, 255, 1.0);\">\n" +
                        "            <div style=\"height: 100%;width: 100%; position:relative; margin:auto;display: inline-block\">\n" +
                        "                <div style=\"  margin              : 16px;\n" +
                        "  font-weight         : 700;\n" +
                        "  font-style          : normal;\n" +
                        "  font-size           : 22.0px;\n" +
                        "  line-height         : 25.0px;  background-color    : rgba(255,255,255,0.0);\n" +
                        "  height              : auto;\n" +
                        "  width               : 100%;\n" +
                        "  font-style          : normal;\n" +
                        "  color               : rgba(0, 0, 0, 1.0);\n" +
                        "  text-align          : left;\n" +
                        "  line-height         : 25.0px;\">\n" +
                        "                    " + not_available + eol + "" +
                        "                </div>\n" +
                        "                <div style=\"" +
                        "  margin              : 18px;\n" +
                        "  font-weight         : 400;\n" +
                        "  font-style          : normal;\n" +
                        "  font-size           : 16.0px;\n" +
                        "  line-height         : 19.0px;" +
                        "  background-color    : rgba(255,255,255,0.0);\n" +
                        "  height              : auto;\n" +
                        "  width               : 100%;\n" +
                        "  font-style          : normal;\n" +
                        "  color               : rgba(0, 0, 0, 1.0);\n" +
                        "  text-align          : left;\n" +
                        "  line-height         : 25.0px;" +
                        "\">" + eol +
                        "                    " + uriString + eol +
                        "                </div>\n" +
                        "                <div style=\"" +
                        "  position            : absolute;\n" +
                        "  margin              : 16px;\n" +
                        "  font-weight         : 700;\n" +
                        "  font-style          : normal;\n" +
                        "  font-size           : 16.0px;\n" +
                        "  line-height         : 19.0px;" +
                        "  background-color    : rgba(255,255,255,0.0);\n" +
                        "  height              : auto;\n" +
                        "  width               : 100%;\n" +
                        "  font-style          : normal;\n" +
                        "  color               : rgba(0, 0, 0, 1.0);\n" +
                        "  text-align          : left;\n" +
                        "  line-height         : 25.0px;" +
                        "\">" + eol +
                        "                    " + errorMsg + eol +
                        "                </div>\n" +
                        "            </div>\n" +
                        "    </body>\n" +
                        "</html>";

                responseHolder.headers = new HeaderMap();
                responseHolder.headers.putHeader("Content-Type", "text/html");
                // Content-Length counts UTF-8 bytes, not characters, so it matches the stream
                // built on the next line.
                responseHolder.headers.putHeader("Content-Length", String.valueOf(template.getBytes(StandardCharsets.UTF_8).length));

                InputStream is = new ByteArrayInputStream(template.getBytes(StandardCharsets.UTF_8));
                responseHolder.injectedStream = new ResponseBody(is, "Error");
            }

            // This ensures the response always carries a ResponseBody object, even when no body
            // was produced.
            if (responseHolder.injectedStream == null) {
                responseHolder.injectedStream = new ResponseBody();
            }

            response = new WebResourceResponse(
                responseHolder.mimeType,
                responseHolder.encoding,
                responseHolder.statusCode,
                responseHolder.reasonPhrase,
                responseHolder.headers.map,
                responseHolder.injectedStream
            );
        }

        // Posted on both the intercepted and pass-through paths, pairing with UiStartTask.
        activity.runOnUiThread(new UiCompleteTask(this));
        String responseStr = (response == null) ? "null" :
            String.format(Locale.US,"%d %s headers:%s", response.getStatusCode(), quote(response.getReasonPhrase()), formatHeaderMap(response.getResponseHeaders()));
        AppLog.logErrorFormat(this, TAG, "shouldInterceptRequest response: %s", responseStr);
        return response;
    }

    /**
     * Logs the URL and returns whatever the delegate decides.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AppLog.logErrorFormat(this, TAG, "shouldOverrideUrlLoading url %s %s", quote(url), quotedThreadName());
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Converts the request to its URL string and calls the superclass's String overload, rather
     * than calling delegate directly.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
