// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.methods;

import com.solmetro.gd.apache.http.HttpRequest;

public interface HttpUriRequest extends org.apache.http.client.methods.HttpUriRequest, HttpRequest {
}
