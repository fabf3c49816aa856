// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.protocol;

public interface HttpContext extends org.apache.http.protocol.HttpContext {
}
