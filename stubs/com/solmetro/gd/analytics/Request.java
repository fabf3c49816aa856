// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

public class Request {
}
