// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.impl.client;

public class AbstractHttpClient {
}
