// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client;

public class HttpResponseException extends org.apache.http.client.HttpResponseException {
    public HttpResponseException(int statusCode, String message) {
        super(statusCode, message);
    }
}
