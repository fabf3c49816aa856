// Stand-in for the container SDK: the client side of app-to-app calls. A request addressed to this
// app (or to a provider its settings list at this app's address) is delivered in-process to the
// listener it registered with GDService; any other address fails with a GDServiceException.
package com.solmetro.gd.icc;

import com.solmetro.gd.GDAndroid;

import java.util.UUID;

public class GDServiceClient {
    public static GDServiceClientListener listener;

    public static void setServiceClientListener(GDServiceClientListener l) throws GDServiceException {
        listener = l;
    }

    public static String sendTo(String application, String service, String version, String method,
                                Object params, String[] attachments, GDICCForegroundOptions options)
            throws GDServiceException {
        GDService.checkAddress(application);
        final String requestID = UUID.randomUUID().toString();
        final String self = GDAndroid.getInstance().getApplicationId();
        GDAndroid.mainHandler().post(() -> {
            GDServiceListener server = GDService.listener;
            if (server != null) {
                server.onReceiveMessage(self, service, version, method, params, attachments, requestID);
            }
            if (listener != null) {
                listener.onMessageSent(application, requestID, attachments);
            }
        });
        return requestID;
    }
}
