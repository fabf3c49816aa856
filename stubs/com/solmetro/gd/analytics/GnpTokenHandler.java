// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

/** Holds the push token while analytics requests need it. */
public class GnpTokenHandler {
    public void updateTokenState(boolean needed) {
    }
}
