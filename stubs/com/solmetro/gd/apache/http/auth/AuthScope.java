// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.auth;

public class AuthScope extends org.apache.http.auth.AuthScope {
    public AuthScope(String host, int port) {
        super(host, port);
    }
}
