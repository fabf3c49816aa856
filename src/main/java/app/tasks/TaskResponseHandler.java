package app.tasks;

import app.gcs2.AppLog;
import app.gcs2.ProviderFilter;
import app.gcs.transfer.ReplyHandler;
import app.gcs.transfer.ServiceReply;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDServiceError;

import java.util.List;

/**
 * Handles responses from the task creation service
 */
public enum TaskResponseHandler implements ReplyHandler {
    /**
     * The single shared instance, which keeps no state between replies.
     */
    INSTANCE;

    @Override
    public void handleReply(ServiceReply response) {
        AppLog.logErrorMessage(this, "gp-icc", "handleResponse: application=" + response.appName);
        AppLog.logErrorMessage( this, "gp-icc", "handleResponse: requestId=" + response.requestId);

        // With a null payload only the app name and request id are logged.
        if (response.payload != null) {
            if (response.payload instanceof GDServiceError) {
                GDServiceError error = (GDServiceError)(response.payload);
                AppLog.logWarningMessage(this, "gp-icc", "handleResponse: errorCode=" + error.getErrorCode());

                String message = error.getMessage();
                if (message != null) {
                    AppLog.logWarningMessage( this, "gp-icc", "handleResponse: error=" + message);
                }

                Object details = error.getDetails();
                if (details != null) {
                    AppLog.logWarningMessage( this, "gp-icc", "handleResponse: details=" + details);
                }
            }
        }
    }

    public final String findTaskServiceAddress() {
        GDAndroid gdAndroid = GDAndroid.getInstance();
        List<GDServiceProvider> services = gdAndroid.getServiceProvidersFor(
                "com.garrobex.gdservice.create-task", "1.1.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        services = ProviderFilter.filterProviders(services);

        // Log the number of services found
        AppLog.logErrorMessage(this, "gp-icc", "services found: "
                + services.size());

        if (services.isEmpty()) {
            // Abort on error
            AppLog.logVerboseMessage(this, "gp-icc", "no services found to handle the request");
            return null;
        }

        // Takes the first provider in the filtered order; any further matches are ignored.
        String appId = services.get(0).getAddress();
        AppLog.logErrorMessage( this, "gp-icc", "service appId: " + appId);

        return appId;
    }

}
