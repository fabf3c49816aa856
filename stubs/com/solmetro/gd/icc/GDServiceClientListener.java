// Stand-in for the container SDK: receives the replies to this app's app-to-app requests.
package com.solmetro.gd.icc;

public interface GDServiceClientListener {
    void onReceiveMessage(String application, Object params, String[] attachments, String requestID);

    void onMessageSent(String application, String requestID, String[] attachments);

    void onReceivingAttachments(String application, int numberOfAttachments, String requestID);

    void onReceivingAttachmentFile(String application, String path, long size, String requestID);
}
