// Stand-in for the container SDK.
package com.solmetro.gt.ndkproxy.util;

public class GTUtils {
}
