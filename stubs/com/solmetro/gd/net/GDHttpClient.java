// Stand-in for the container SDK.
package com.solmetro.gd.net;

public class GDHttpClient {
}
