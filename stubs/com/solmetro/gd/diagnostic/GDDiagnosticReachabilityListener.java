// Stand-in for the container SDK.
package com.solmetro.gd.diagnostic;

public interface GDDiagnosticReachabilityListener {
    void onReachabilityResult(GDDiagnosticReachabilityResult result);
}
