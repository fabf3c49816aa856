/*
 * Holds what a RequestHandler needs to answer one incoming ICC request, either during
 * handleRequest or later. respondWithError replies with a numeric code and a message. reject
 * replies with a GDServiceErrorCode through ErrorReplier. Both address appName with the stored
 * requestId. Because the class is Serializable, an instance can be serialized only if params is
 * serializable too.
 */
package app.gcs.transfer;

import app.gcs2.AppLog;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;

import java.io.Serializable;

public class RequestContext implements Serializable {

    public final String appName;
    public final String version;
    public final String operation;
    public final Object params;
    public final String requestId;

    /**
     * Of the arguments, only the client app name, version, operation, params and request id are
     * kept.
     */
    public RequestContext(String clientAppName, String service, String version, String operation,
                          Object params, String[] attachments, String requestId) {

        this.appName = clientAppName;
        this.version = version;
        this.operation = operation;
        this.params = params;
        this.requestId = requestId;
    }

    /**
     * Builds a GDServiceError from the code and message and sends it to the requesting app. A
     * GDServiceException is logged and not rethrown.
     */
    public void respondWithError(int errorCode, String message, Object details) {
        final String app = appName;
        final String requestId = this.requestId;
        try {

            GDServiceError error = new GDServiceError(errorCode, message, null);
            GDService.replyTo(app, error, GDICCForegroundOptions.PreferPeerInForeground, null, requestId);

        } catch (GDServiceException ex) {
            AppLog.logErrorWithThrowable(ErrorReplier.class, "gp-icc", "respondWithError failed", ex);
        }
    }

    public void reject(GDServiceErrorCode code) {

        ErrorReplier.replyWithError(appName, requestId, code);
    }
}
