// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.params;

public class HttpConnectionParams {
}
