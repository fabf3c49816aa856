/*
 * Logs each transferFile reply it receives and does nothing else with it.
 */
package app.tasks.transfer;

import app.gcs2.AppLog;
import app.gcs.transfer.ReplyHandler;
import app.gcs.transfer.ServiceId;
import app.gcs.transfer.ServiceReply;

/**
 * Handles the replies to transferFile requests sent to another app.
 */
public final class TransferFileResponseHandler implements ReplyHandler {
    public static final TransferFileResponseHandler INSTANCE = new TransferFileResponseHandler();

    /**
     * The service these replies belong to.
     */
    public static final ServiceId service = ServiceId.TRANSFER_FILE;

    @Override
    public void handleReply(ServiceReply reply) {
        // Logged at error level with only the replying app's name and the request id.
        AppLog.logErrorMessage(this, "libgcs", "handleReply: application=" + reply.appName + " requestId=" + reply.requestId);
    }
}
