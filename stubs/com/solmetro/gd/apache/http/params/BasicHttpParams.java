// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.params;

public class BasicHttpParams extends org.apache.http.params.BasicHttpParams implements HttpParams {
}
