// Stand-in for the container SDK.
package com.solmetro.gd.diagnostic;

public class GDDiagnosticReachabilityResult {
    public final int requestID;
    public final String result;

    public GDDiagnosticReachabilityResult(int requestID, String result) {
        this.requestID = requestID;
        this.result = result;
    }

    public int getRequestID() {
        return requestID;
    }

    public String getResult() {
        return result;
    }
}
