// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.client.params;

public final class CookiePolicy {
    public static final String BROWSER_COMPATIBILITY = org.apache.http.client.params.CookiePolicy.BROWSER_COMPATIBILITY;
}
