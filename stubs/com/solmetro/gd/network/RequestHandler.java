// Stand-in for the container SDK.
package com.solmetro.gd.network;

public class RequestHandler {
}
