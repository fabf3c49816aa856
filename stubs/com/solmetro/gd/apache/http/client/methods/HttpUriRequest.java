// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.client.methods;

public class HttpUriRequest {
}
