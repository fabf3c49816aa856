// Stand-in for the container SDK.
package com.solmetro.gd.apache.http.protocol;

public class BasicHttpContext {
}
