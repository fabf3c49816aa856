// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.dzzal;

/** Hears the push token request's outcome. */
public class tfpzj extends com.solmetro.gd.analytics.GnpTokenHandler {
    public void eahy(String token) {
    }

    public void jcf(int errorCode) {
    }
}
