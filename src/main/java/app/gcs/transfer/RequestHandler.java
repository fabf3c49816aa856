/*
 * Base for the per-service handlers that RequestDispatcher looks up by service id; handleRequest
 * returns true when the handler will answer later.
 */
package app.gcs.transfer;

import app.gcs2.AppLog;

import java.util.Map;

/**
 * Handles the requests for one ICC service.
 */
public abstract class RequestHandler
{
    public abstract boolean handleRequest(RequestContext context);
    
    /**
     * Returns the value for key. A missing key gives defaultValue, and a present key whose value
     * is null gives null. A value that is not a String sends error 1 to the client and then
     * returns defaultValue.
     */
    public static String getStringParam(String key, Map map, RequestContext context, String defaultValue) {
        try {
            if (map.containsKey(key))
                return (String) map.get(key);
        } catch (ClassCastException ex) {
            StringBuilder sb = new StringBuilder();
            sb.append("getStringParam: ").append(ex.getMessage());
            AppLog.logVerboseMessage(RequestHandler.class, "gp-icc", sb.toString());
            context.respondWithError(1, "invalid parameter '" + key + "'", null);
        }
        return defaultValue;
    }
}
