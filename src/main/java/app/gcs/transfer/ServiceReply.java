/*
 * Immutable holder that IccClient builds for each matched reply and hands to
 * ReplyHandler.handleReply. Only the app name, payload and request id are kept.
 */
package app.gcs.transfer;

/**
 * Data for GDService reply.
 */
public class ServiceReply {

    public final String appName;
    public final Object payload;
    public final String requestId;

    public ServiceReply(String appName, Object payload, String[] attachments, String requestId) {
        this.appName = appName;
        this.payload = payload;
        this.requestId = requestId;
    }
}
