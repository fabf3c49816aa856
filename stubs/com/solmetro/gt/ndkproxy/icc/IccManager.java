// Stand-in for the container SDK.
package com.solmetro.gt.ndkproxy.icc;

public class IccManager {
}
