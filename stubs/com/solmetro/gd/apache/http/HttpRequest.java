// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http;

public interface HttpRequest extends org.apache.http.HttpRequest {
    @Override
    Header[] getAllHeaders();
}
