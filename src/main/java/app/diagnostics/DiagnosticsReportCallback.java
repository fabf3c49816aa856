/*
 * Callback shape that takes a parameter map and a result string in a single deliver call.
 */
package app.diagnostics;

import java.util.Map;

public interface DiagnosticsReportCallback {
    void deliver(Map<String, Object> params, String result);
}
