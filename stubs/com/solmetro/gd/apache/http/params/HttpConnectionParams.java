// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.params;

import org.apache.http.params.HttpParams;

public final class HttpConnectionParams {
    public static void setConnectionTimeout(HttpParams params, int timeout) {
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(params, timeout);
    }

    public static void setSoTimeout(HttpParams params, int timeout) {
        org.apache.http.params.HttpConnectionParams.setSoTimeout(params, timeout);
    }

    public static void setSocketBufferSize(HttpParams params, int size) {
        org.apache.http.params.HttpConnectionParams.setSocketBufferSize(params, size);
    }

    public static void setStaleCheckingEnabled(HttpParams params, boolean value) {
        org.apache.http.params.HttpConnectionParams.setStaleCheckingEnabled(params, value);
    }
}
