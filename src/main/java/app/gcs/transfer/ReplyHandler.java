package app.gcs.transfer;

/**
 * Custom handling for a reply to a request.
 */
public interface ReplyHandler
{
    /**
     * Called at most once per request id, from IccClient.onReceiveMessage.
     */
    public void handleReply(ServiceReply reply);
}
