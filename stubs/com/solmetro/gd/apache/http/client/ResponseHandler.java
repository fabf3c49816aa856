// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client;

import com.solmetro.gd.apache.http.HttpResponse;

import java.io.IOException;

public interface ResponseHandler<T> {
    T handleResponse(HttpResponse response) throws IOException;
}
