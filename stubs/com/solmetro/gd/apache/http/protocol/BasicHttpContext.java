// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.protocol;

public class BasicHttpContext extends org.apache.http.protocol.BasicHttpContext implements HttpContext {
}
