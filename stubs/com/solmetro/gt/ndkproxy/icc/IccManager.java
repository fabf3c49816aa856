// Stand-in for the container SDK: the native side of socket app-to-app connections. No other
// container app is here, so no connection is accepted and no attachment data moves. A connection
// comes in as Object, so that this file does not need IccConnection in the build.
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.icc.GTInteger;
import com.solmetro.gt.util.ByteArrayBuffer;

public class IccManager {
    public static void onClosing(Object connection) {
    }

    public boolean onClientConnected(Object connection, byte[] data) {
        return false;
    }

    public boolean onServerConnected(Object connection, byte[] data) {
        return false;
    }

    public void onConnectionError(Object connection, boolean isClient, String message) {
    }

    public void onReceiveMessage(Object connection, String message) {
    }

    public void onMessageSent(boolean toClient, String peerId, String[] attachments, String requestId) {
    }

    public boolean getCertKeyAndEun(Object connection, ByteArrayBuffer cert, ByteArrayBuffer key, ByteArrayBuffer eun, boolean isClient) {
        return false;
    }

    public boolean onReceiveAttachmentData(byte[] data, String filename, boolean lastBlock, int amount, boolean isMessageResponse, String serviceId) {
        return false;
    }

    public void onReceivingAttachmentFile(Object connection, String filename, long size, boolean isMessageResponse, String serviceId) {
    }

    public void onReceivingAttachments(Object connection, int count, boolean isMessageResponse, String serviceId) {
    }

    public boolean onReadyToSendAttachmentData(byte[] buffer, GTInteger amount, String filename, GTInteger offset, boolean first, boolean isMessageResponse, String serviceId) {
        return false;
    }
}
