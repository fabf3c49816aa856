/*
 * Builds an HTTP response for a web view that may prepend an HTML asset to a main-frame text/html
 * body. The constructor reads the injectHTML option and selects the asset through setInjectAsset,
 * which measures its length; setStatus fills a missing reason phrase from the status table.
 * injectAsset then wraps the body in an AssetStream, putting the asset in when the conditions
 * hold, and raises an existing Content-Length header by the asset length. drainStream consumes and
 * closes that stream.
 */
package adal.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.solmetro.gd.apache.http.HttpStatus;
import com.solmetro.gd.net.GDHttpClient;

import app.gcs2.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;

public class ResponseInjector implements HttpStatus {
    /**
     * Reason phrases by status code, used by setStatus when no phrase is given.
     */
    public static final com.google.common.collect.ImmutableMap<Integer, String> STATUS_PHRASES;
    public int statusCode;
    public String reasonPhrase;
    public ResponseHeaders headers;
    public String mimeType;
    public String encoding;
    /**
     * Set by injectAsset; drainStream requires it to be non-null.
     */
    public AssetStream injectedStream;
    public boolean assetLoaded;
    public Uri uri;
    public boolean injectionEnabled;
    public String assetName;
    /**
     * Byte length of the selected asset, or -1 while no asset is selected.
     */
    public long assetLength = -1L;
    public Uri originalUri = null;
    public Exception loadError = null;
    public final Context context;
    public WebViewSettings settings;

    static {
        com.google.common.collect.ImmutableMap.Builder<Integer, String> builder = com.google.common.collect.ImmutableMap.builder();
        builder.put(HttpStatus.SC_CONTINUE, "Continue");
        builder.put(HttpStatus.SC_SWITCHING_PROTOCOLS, "Switching Protocols");

        builder.put(HttpStatus.SC_OK, "OK");
        builder.put(HttpStatus.SC_CREATED, "Created");
        builder.put(HttpStatus.SC_ACCEPTED, "Accepted");
        builder.put(HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION, "Non-Authoritative Information");
        builder.put(HttpStatus.SC_NO_CONTENT, "No Content");
        builder.put(HttpStatus.SC_RESET_CONTENT, "Reset Content");
        builder.put(HttpStatus.SC_PARTIAL_CONTENT, "Partial Content");

        builder.put(HttpStatus.SC_MULTIPLE_CHOICES, "Multiple Choices");
        builder.put(HttpStatus.SC_MOVED_PERMANENTLY, "Moved Permanently");
        builder.put(302, "Found");
        builder.put(HttpStatus.SC_SEE_OTHER, "See Other");
        builder.put(HttpStatus.SC_NOT_MODIFIED, "Not Modified");
        builder.put(HttpStatus.SC_USE_PROXY, "Use Proxy");
        builder.put(HttpStatus.SC_TEMPORARY_REDIRECT, "Temporary Redirect");

        builder.put(HttpStatus.SC_BAD_REQUEST, "Bad Request");
        builder.put(HttpStatus.SC_UNAUTHORIZED, "Unauthorized");
        builder.put(HttpStatus.SC_PAYMENT_REQUIRED, "Payment Required");
        builder.put(HttpStatus.SC_FORBIDDEN, "Forbidden");
        builder.put(HttpStatus.SC_NOT_FOUND, "Not Found");
        builder.put(HttpStatus.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");
        builder.put(HttpStatus.SC_NOT_ACCEPTABLE, "Not Acceptable");
        builder.put(HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED, "Proxy Authentication Required");
        builder.put(HttpStatus.SC_REQUEST_TIMEOUT, "Request Timeout");
        builder.put(HttpStatus.SC_CONFLICT, "Conflict");
        builder.put(HttpStatus.SC_GONE, "Gone");
        builder.put(HttpStatus.SC_LENGTH_REQUIRED, "Length Required");
        builder.put(HttpStatus.SC_PRECONDITION_FAILED, "Precondition Failed");
        builder.put(HttpStatus.SC_REQUEST_TOO_LONG, "Payload Too Large");
        builder.put(HttpStatus.SC_REQUEST_URI_TOO_LONG, "URI Too Long");
        builder.put(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, "Unsupported Media Type");
        builder.put(HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE, "Range Not Satisfiable");
        builder.put(HttpStatus.SC_EXPECTATION_FAILED, "Expectation Failed");
        builder.put(426, "Upgrade Required");

        builder.put(HttpStatus.SC_INTERNAL_SERVER_ERROR, "Internal Server Error");
        builder.put(HttpStatus.SC_NOT_IMPLEMENTED, "Not Implemented");
        builder.put(HttpStatus.SC_BAD_GATEWAY, "Bad Gateway");
        builder.put(HttpStatus.SC_SERVICE_UNAVAILABLE, "Service Unavailable");
        builder.put(HttpStatus.SC_GATEWAY_TIMEOUT, "Gateway Timeout");
        builder.put(HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED, "HTTP Version Not Supported");
        STATUS_PHRASES = builder.build();
    }

    /**
     * With a null context no asset can be opened, so the constructor selects none and injection
     * stays off; the status is set afterwards.
     */
    public ResponseInjector(int statusCode, String reasonPhrase) {
        this(null);
        setStatus(statusCode, reasonPhrase);
    }

    /** Reads the injected stream to its end, closes it and returns the number of bytes read. */
    public int drainStream() {
        AssetStream stream = this.injectedStream;
        // Fails with NullPointerException if injectAsset has not created a stream yet.
        Objects.requireNonNull(stream);
        int length = 0;
        try {
            int i = stream.read();
            length = 0;
            // Reads one byte per call, so the count equals the bytes left; an IOException stops
            // counting and returns the bytes counted so far.
            for (; i != -1; i = stream.read()) { // EOF
                length++;
            }
        } catch (IOException ex) {
            AppLog.logErrorFormat(stream, "adal-ui", "Exception draining stream %s %s.", ex.toString(), stream.describe());
        }
        // Closes the stream even after a read failure.
        stream.close();
        return length;
    }

    /**
     * Wraps the response body for delivery; length is the original body length, and negative
     * values skip the Content-Length update. Without a body stream nothing is wrapped and
     * injectedStream keeps its previous value.
     */
    public final void injectAsset(WebResourceRequest request, GDHttpClient client, long length, InputStream stream) {
        boolean request_injection = false;
        if (stream != null) {
            InputStream[] inputStreams = null;
            // A null assetName means no asset was selected or its load failed, so the body passes
            // through alone.
            if (assetName == null) {
                AppLog.logErrorFormat(this, "adal-ui", "Injection switched off %s.", quoteUri(request.getUrl()));
            } else {
                AppLog.logErrorFormat(this, "adal-ui", "Injection conditions statusCode:%d isForMain:%s %s", statusCode,
                        request.isForMainFrame(), quoteString(mimeType));
                // Injection happens only for main-frame requests whose MIME type starts with
                // text/html, and only when a context can open the asset.
                if (request.isForMainFrame()) {
                    String mimeType = this.mimeType;
                    if (mimeType != null && mimeType.startsWith("text/html")) {
                        try {
                            Context context = this.context;
                            if (context != null) {
                                // The asset is served ahead of the original response body.
                                inputStreams = new InputStream[]{context.getAssets().open(assetName), stream};
                                request_injection = true;
                            }
                        } catch (IOException ex) {
                            // A failed open leaves inputStreams null, so the body is wrapped
                            // alone.
                            AppLog.logInfoFormat(this, "adal-ui", "Injection failed %s %s.", quoteString(assetName), ex.toString());
                        }
                    }
                }
            }
            // Either the asset plus the body or the body alone goes into one AssetStream for this
            // URL.
            injectedStream = new AssetStream(request.getUrl(), client,
                    inputStreams == null ? new InputStream[]{stream} : inputStreams);
        }
        if (!request_injection) {
            AppLog.logErrorFormat(this, "adal-ui", "No injected asset %s", quoteUri(request.getUrl()));
        } else {
            ResponseHeaders headers = this.headers;
            Objects.requireNonNull(headers);
            // Content-Length is rewritten only when the response already carried that header;
            // otherwise the headers are just logged.
            boolean hasContentLength = headers.findHeader("Content-Length") != null;
            AppLog.logErrorFormat(this, "adal-ui", "Injected asset %s length:%d %s: original:%d.", quoteString(assetName),
                    assetLength, quoteString("Content-Length"), length);
            if (length >= 0L) {
                if (hasContentLength) {
                    // Example: an original length of 1000 with a 200-byte asset gives "1200";
                    // Locale.US keeps the digits ASCII, and putHeader keeps the stored spelling of
                    // the header name.
                    this.headers.putHeader("Content-Length", String.format(Locale.US, "%d", Long.valueOf(length + assetLength)));
                } else {
                    AppLog.logInfoFormat(this, "adal-ui", "No header %s in:\n%s", quoteString("Content-Length"),
                            this.headers.toString());
                }
            }
        }
    }

    public final String quoteString(String value) {
        // Null prints as a bare null so log lines tell it apart from the quoted string "null".
        if (value == null) {
            return "null";
        }
        return String.format(Locale.US, "\"%s\"", value);
    }

    public final String quoteUri(Uri uri) {
        return uri != null ? quoteString(uri.toString()) : "null";
    }

    public void setStatus(int code, String phrase) {
        statusCode = code;
        reasonPhrase = phrase;
        // An empty or null phrase is replaced from STATUS_PHRASES: 404 gives "Not Found", and a
        // code missing from the table, such as 418, gives "Unknown".
        if (TextUtils.isEmpty(phrase)) {
            reasonPhrase = STATUS_PHRASES.getOrDefault(statusCode, "Unknown");
        }
    }

    /** Selects the asset to inject and measures its length; a failed load clears the selection. */
    public final void setInjectAsset(String asset) {
        // Selecting the same name again skips the reload and leaves assetLength as already
        // measured.
        if (asset != null && (assetName == null || !assetName.equals(asset))) {
            assetName = asset;
            InputStream stream = null;
            try {
                Context context = this.context;
                if (context != null) {
                    stream = context.getAssets().open(asset);
                    // The asset is read in 1024-byte chunks only to count its bytes; a 2500-byte
                    // asset adds 1024, 1024 and 452.
                    assetLength = 0L;
                    byte[] buffer = new byte[1024];
                    for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                        assetLength += read;
                    }
                }
            } catch (IOException ex) {
                AppLog.logInfoFormatWithThrowable(this, "adal-ui", ex, "setInjectAsset(%s) load failed", asset);
                // Clearing asset makes the block below reset assetName and assetLength, so
                // injection stays off.
                asset = null;
            } finally {
                if (stream != null) {
                    // Close failures are ignored; the length is already known by then.
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        // closing quietly
                    }
                }
            }
        }
        // Reached both for a null argument and for a failed load.
        if (asset == null) {
            assetName = null;
            assetLength = -1L;
        }
    }

    public ResponseInjector(Context context) {
        this.context = context;
        // Settings always start from WebViewSettings.DEFAULT_INSTANCE; injection is requested only
        // when a context exists and injectHTML is TRUE.
        WebViewSettings settings = this.settings = WebViewSettings.DEFAULT_INSTANCE;
        if (context != null && Boolean.TRUE.equals(settings.options.get("injectHTML"))) {
            setInjectAsset("secure_webview_inject.html");
        } else {
            setInjectAsset(null);
        }
    }
}
