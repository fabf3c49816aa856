/*
 * Server side of ICC. The GD library calls onReceiveMessage for each incoming request; it sets
 * pending and either dispatches the request at once when authorized is true or appends a
 * PendingRequest to queue. dispatchRequest answers the GD library's own ICC service itself. Every
 * other service goes to the RequestHandler registered for it in handlers, and failures are
 * answered through ErrorReplier. pending stays true after dispatch only when a handler reports
 * that it is still tracking the request.
 */
package app.gcs.transfer;

import app.gcs2.AppLog;
import io.file.FileHandle;

import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives ICC service requests and dispatches them to the registered handlers.
 * Requests received before authorization are queued.
 */
public class RequestDispatcher implements GDServiceListener
{
    public static final RequestDispatcher INSTANCE = new RequestDispatcher();

    /**
     * Keyed by service id. A service with no entry gets a service-not-found error reply.
     */
    public final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Set for every received request. dispatchRequest clears it once the request is answered here
     * or the handler declines to track it.
     */
    public boolean pending;
    /**
     * Holds requests received while authorized is false, in arrival order.
     */
    public List<PendingRequest> queue = new ArrayList<PendingRequest>();
    public boolean authorized;

    /**
     * Copies the onReceiveMessage arguments so that a queued request can later be dispatched with
     * the same values.
     */
    public static class PendingRequest {

        public String appName;
        public String service;
        public String version;
        public String method;
        public Object params;
        public String[] attachments;
        public String requestId;

        public PendingRequest(String app, String s, String version, String m, Object p, String[] a, String id) {
            appName = app;
            service = s;
            this.version = version;
            method = m;
            params = p;
            attachments = a;
            requestId = id;
        }
    }

    public final void dispatchRequest(String appName, String service, String version, String method, Object params, String[] attachments, String requestId) {

        if (service.equals("com.solmetro.gd.icc")) {
            if ("1.0.0.0".equals(version)) {
                if (method.equals("FRONT_REQ")) {
                    AppLog.logErrorMessage(this, "gp-icc", "bringToFront(\"" + appName + "\")");

                    try {
                        // If the app can't be brought forward, this is only logged and no error
                        // reply is sent.
                        GDService.bringToFront(appName);
                    } catch (GDServiceException ex) {
                        AppLog.logVerboseMessage(this, "gp-icc", "bringToFront: Error: " + ex.getMessage());
                    }

                } else {
                    ErrorReplier.replyWithError(appName, requestId, GDServiceErrorCode.GDServicesErrorMethodNotFound);
                }

                // Cleared for FRONT_REQ and for unknown methods, and likewise when the version is
                // unsupported.
                pending = false;
            } else {
                ErrorReplier.replyWithError(appName, requestId, GDServiceErrorCode.GDServicesErrorServiceVersionNotFound);
                pending = false;
            }

        } else {

            StringBuilder sb = new StringBuilder();
            sb.append("handleAppRequest(\"").append(service).append("\", \"").append(version).append("\", \"").append(appName).append("\", \"").append(method).append("\", ");
            // Params and attachments are logged as placeholders, not as their contents.
            sb.append("(params)").append(", ").append("(attachments), \"").append(requestId).append("\")");
            AppLog.logWarningMessage(this, "gp-icc", sb.toString());

            final boolean tracking;
            RequestHandler handler = handlers.get(service);
            if (handler != null) {
                RequestContext context = new RequestContext(appName, service, version, method, params, attachments, requestId);
                // The handler's result says whether it will answer later; false clears pending at
                // once.
                tracking = handler.handleRequest(context);
            } else {
                ErrorReplier.replyWithError(appName, requestId, GDServiceErrorCode.GDServicesErrorServiceNotFound);
                tracking = false;
            }

            if (!tracking) {
                AppLog.logWarningMessage(this, "gp-icc", "not tracking request");
                pending = false;
            }

            // Deletion of each attachment path through FileHandle is tried after the handler
            // returns, whether or not it tracks the request, so a handler should not rely on those
            // paths afterwards. Each failure is logged and the loop goes on.
            for (String attachment : attachments) {
                try {
                    new FileHandle(attachment).delete();
                } catch (Exception ex) {
                    AppLog.logInfoWithThrowable(this, "gp-icc", "Failed to delete attachment " + attachment + ": ", ex);
                }
            }

        }

    }

    @Override
    public void onMessageSent(String s, String s1, String[] strings) {
        AppLog.logErrorMessage(this, "gp-icc", "Message sent.");
    }

    @Override
    public void onReceivingAttachments(String s, int i, String s1) { }

    @Override
    public void onReceivingAttachmentFile(String s, String s1, long l, String s2) { }

    @Override
    public void onReceiveMessage(String appName, String service, String v, String method, Object params, String[] attachments, String requestId) {

        AppLog.logWarningFormat(this, "gp-icc", "onReceiveMessage: auth=%b clientAppName=%s service=%s", authorized, appName, service);

        // Set before dispatch, so a request that is answered or declined within dispatchRequest
        // clears it again before this method returns.
        pending = true;
        if (authorized) {
            dispatchRequest(appName, service, v, method, params, attachments, requestId);
        } else {
            queue.add(new PendingRequest(appName, service, v, method, params, attachments, requestId));
        }

        AppLog.logWarningMessage(this, "gp-icc", "onReceiveMessage: OUT");
    }
}
