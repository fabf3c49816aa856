// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.methods;

import java.net.URI;

public class HttpPut extends HttpEntityEnclosingRequestBase {
    public HttpPut(URI uri) {
        super(uri);
    }

    public HttpPut(String uri) {
        this(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "PUT";
    }
}
