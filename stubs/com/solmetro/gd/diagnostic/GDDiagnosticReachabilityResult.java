// Stand-in for the container SDK.
package com.solmetro.gd.diagnostic;

public class GDDiagnosticReachabilityResult {
}
