package app.gcs.transfer;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import app.gcs2.AppLog;
import app.gcs2.ProviderFilter;
import app.artifex.ActivityHolder;
import app.artifex.FragmentInstaller;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceException;

import java.util.List;

/**
 * Sends an email through a GD application that provides the send-email service.
 */
public class EmailSender implements ReplyHandler
{
    /**
     * Optional link to the current activity, read only when an error reply arrives; if it or its
     * activity is null, the error is only logged.
     */
    public ActivityHolder callback;

    public EmailSender() {
    }

    public boolean sendEmail(Object params, String[] attachments, GDICCForegroundOptions options)
    {
        IccClient iccClient = IccClient.INSTANCE;

        try {

            boolean control = false;
            GDAndroid gd = GDAndroid.getInstance();
            List<GDServiceProvider> sps = ProviderFilter.filterProviders(gd.getServiceProvidersFor("com.solmetro.gfeservice.send-email", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION));
            // A null or empty provider list gives a null address, and then no request is sent.
            String client = sps != null && !sps.isEmpty() ? sps.get(0).getAddress() : null;

            // The result is true only when the request was handed to IccClient. It is false when
            // there is no provider or when sendMessage throws a GDServiceException, which is
            // logged.
            if (!TextUtils.isEmpty(client) && iccClient.canUseService("com.solmetro.gfeservice.send-email", "1.0.0.0")) {

                iccClient.sendMessage(client, "com.solmetro.gfeservice.send-email",
                        "1.0.0.0", "sendEmail", params,
                        attachments, options, this);
                control = true;

            }
            return control;
        } catch (GDServiceException ex) {
            AppLog.logInfoWithThrowable(this, "gp-icc", "icc client exception", ex);
            return false;
        }
    }

    @Override
    public void handleReply(ServiceReply reply)
    {
        AppLog.logErrorMessage(this, "gp-icc", "handleResponse: application=" + reply.appName);
        AppLog.logErrorMessage(this, "gp-icc", "handleResponse: requestId=" + reply.requestId);
        // Only error payloads get any handling; any other reply is logged by app name and request
        // id only.
        if (reply.payload instanceof GDServiceError) {
            final AppCompatActivity activity;
            if (callback != null && (activity = callback.activity) != null) {
                FragmentInstaller installer = new FragmentInstaller(activity);
                activity.runOnUiThread(installer);
            }

            GDServiceError err = (GDServiceError) reply.payload;
            Object details;
            AppLog.logInfoMessage(this, "gp-icc", "handleResponse: errorCode=" + err.getErrorCode());
            String message;
            if ((message = err.getMessage()) != null) {
                AppLog.logInfoMessage(this, "gp-icc", "handleResponse: error=" + message);
            }

            if ((details = err.getDetails()) != null) {
                AppLog.logInfoMessage(this, "gp-icc", "handleResponse: details=" + details);
            }
        }
    }
}
