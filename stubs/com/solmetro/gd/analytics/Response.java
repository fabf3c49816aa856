// Stand-in for the container SDK.
package com.solmetro.gd.analytics;

public class Response {
    public boolean getTokenState() {
        return false;
    }
}
