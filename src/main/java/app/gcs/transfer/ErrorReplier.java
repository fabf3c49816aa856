/*
 * Sends an error reply that carries only a GDServiceErrorCode to the requesting application for
 * one request id, preferring the peer in the foreground and sending no attachments. A failed reply
 * is logged and not rethrown, so callers never learn that it failed.
 */
package app.gcs.transfer;

import app.gcs2.AppLog;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceException;

/**
 * Service error replier has no state.
 */
public class ErrorReplier {

    public static void replyWithError(String app, String requestId, GDServiceErrorCode code) {
        try {

            GDService.replyTo(app, new GDServiceError(code), GDICCForegroundOptions.PreferPeerInForeground, null, requestId);

        } catch (GDServiceException ex) {
            AppLog.logErrorWithThrowable(ErrorReplier.class, "gp-icc", "respondWithError failed", ex);
        }
    }
}
