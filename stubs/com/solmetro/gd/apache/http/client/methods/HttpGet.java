// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.methods;

import java.net.URI;

public class HttpGet extends HttpRequestBase {
    public HttpGet(URI uri) {
        super(uri);
    }

    public HttpGet(String uri) {
        this(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
