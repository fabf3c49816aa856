// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.methods;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpParams;

import java.net.URI;

public abstract class HttpRequestBase extends org.apache.http.client.methods.HttpRequestBase implements HttpUriRequest {
    public HttpRequestBase(URI uri) {
        setURI(uri);
        setParams(new BasicHttpParams());
    }

    @Override
    public HttpParams getParams() {
        return (HttpParams) super.getParams();
    }

    @Override
    public Header[] getAllHeaders() {
        return Header.wrap(super.getAllHeaders());
    }
}
