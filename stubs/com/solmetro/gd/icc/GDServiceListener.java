// Stand-in for the container SDK: receives app-to-app requests addressed to this app.
package com.solmetro.gd.icc;

public interface GDServiceListener {
    void onReceiveMessage(String application, String service, String version, String method,
                          Object params, String[] attachments, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);

    void onReceivingAttachments(String application, int numberOfAttachments, String requestID);

    void onReceivingAttachmentFile(String application, String path, long size, String requestID);
}
