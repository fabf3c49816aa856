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
 * Handles responses from the task view service
 */
public enum TaskViewResponseHandler implements ReplyHandler {
    /**
     * The single shared instance, which keeps no state between replies.
     */
    INSTANCE;

    @Override
    public void handleReply(ServiceReply response) {
        AppLog.logErrorMessage(this, "gp-icc", "handleResponse: application=" + response.appName);
        AppLog.logErrorMessage( this, "gp-icc", "handleResponse: requestId=" + response.requestId);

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

    public final String findTaskViewServiceAddress() {
        GDAndroid gdAndroid = GDAndroid.getInstance();
        List<GDServiceProvider> services = gdAndroid.getServiceProvidersFor(
                "com.garrobex.gdservice.view-tasks", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);

        services = ProviderFilter.filterProviders(services);

        // Log the number of services found
        if (services != null && !services.isEmpty()) {
            AppLog.logErrorMessage(this, "gp-icc", "services found: "
                    + services.size());
        } else {
            // This branch covers both the null and the empty case, so callers must check for a
            // null address before sending.
            AppLog.logVerboseMessage(this, "gp-icc", "no services found to handle the request");
            return null;
        }

        // When several providers match, the first one in the filtered order is used.
        String appId = services.get(0).getAddress();
        AppLog.logErrorMessage( this, "gp-icc", "service appId: " + appId);
        return appId;
    }



}
