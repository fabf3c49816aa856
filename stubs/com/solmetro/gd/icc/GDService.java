// Stand-in for the container SDK: the serving side of app-to-app calls. Only this app is in the
// container (with the service providers its settings list at this app's address), so replies
// addressed to it reach its own client listener in-process; any other address fails with a
// GDServiceException.
package com.solmetro.gd.icc;

import com.solmetro.gd.GDAndroid;

public class GDService {
    public static GDServiceListener listener;

    public static void setServiceListener(GDServiceListener l) throws GDServiceException {
        listener = l;
    }

    public static boolean isThisApp(String application) {
        GDAndroid gd = GDAndroid.getInstance();
        if (application != null) {
            for (com.solmetro.gd.GDServiceProvider provider : gd.getServiceProviders()) {
                if (application.equals(provider.getIdentifier()) && !application.equals(provider.getAddress())) {
                    return isThisApp(provider.getAddress());
                }
            }
        }
        return application != null && (application.equals(gd.getApplicationId())
                || application.equals(gd.context.getPackageName()));
    }

    public static void checkAddress(String application) throws GDServiceException {
        if (!isThisApp(application)) {
            throw new GDServiceException(GDServiceException.APPLICATION_NOT_FOUND, "Application not found: " + application);
        }
    }

    public static void bringToFront(String application) throws GDServiceException {
        checkAddress(application);
    }

    public static void replyTo(String application, Object params, GDICCForegroundOptions options,
                               String[] attachments, String requestID) throws GDServiceException {
        checkAddress(application);
        final String self = GDAndroid.getInstance().getApplicationId();
        GDAndroid.mainHandler().post(() -> {
            GDServiceClientListener client = GDServiceClient.listener;
            if (client != null) {
                client.onReceiveMessage(self, params, attachments, requestID);
            }
        });
    }
}
