// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.params;

import org.apache.http.params.HttpParams;

public final class HttpClientParams {
    public static boolean isRedirecting(HttpParams params) {
        return org.apache.http.client.params.HttpClientParams.isRedirecting(params);
    }

    public static void setCookiePolicy(HttpParams params, String policy) {
        org.apache.http.client.params.HttpClientParams.setCookiePolicy(params, policy);
    }
}
