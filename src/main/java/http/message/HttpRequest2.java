/*
 * Describes one outgoing request: service name, path, method, a header array fixed at
 * construction, and an optional body. The GET and POST factories set the method. endpoint and
 * contentType are non-final and can be set after construction, with contentType starting as JSON.
 */
package http.message;

import app.gems.ServerEndpoint;

import java.util.LinkedList;
import java.util.List;

public class HttpRequest2 {
    public final String service;
    public final HttpMethod method;
    public final String path;
    public final Header2[] headers;
    public final MessageBody body;
    public ServerEndpoint endpoint;
    public ContentType contentType = ContentType.JSON;

    public static HttpRequest2 get(String service, String path, HeaderList headers) {
        return new HttpRequest2(service, HttpMethod.GET, path, headers, null);
    }

    public static HttpRequest2 post(String service, String path, HeaderList headers, MessageBody body) {
        return new HttpRequest2(service, HttpMethod.POST, path, headers, body);
    }

    public enum HttpMethod {
        POST,
        PUT,
        DELETE,
        GET
    }

    public HttpRequest2(String service, HttpMethod method, String path, HeaderList headers, MessageBody body) {
        this.service = service;
        this.method = method;
        this.path = path;
        // The list is copied into a new array, so later additions to the HeaderList are not seen.
        // A null list gives an empty array.
        this.headers = (headers == null)
                ? new Header2[]{}
                : headers.headers.toArray(new Header2[headers.headers.size()]);
        this.body = body;
    }

    public static class Header2 {
        public final String name;
        public final String value;

        public Header2(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public static class HeaderList {
        public final List<Header2> headers = new LinkedList<>();
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Method :").append(method).append(";");
        sb.append("Service :").append(service).append(";");
        sb.append("PATH :").append(path).append(";");
        // A body with a null contentType is shown as Empty, and toDisplayString is not called for
        // it.
        boolean hasBody = body != null && body.contentType != null;
        sb.append("Body :").append(hasBody ? body.toDisplayString() : "Empty");

        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints method, service and path on separate lines, then an empty quoted pair. The body
        // is never included.
        return new StringBuilder(method.toString())
                .append("\n")
                .append(service).append("\n")
                .append(path).append("\n(\"")
                .append("\")")
                .toString();
    }
}
