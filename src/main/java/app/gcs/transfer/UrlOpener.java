package app.gcs.transfer;

import android.net.Uri;
import android.text.TextUtils;

import app.gcs2.AppLog;
import app.gcs2.ProviderFilter;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;

import java.util.HashMap;
import java.util.List;

/**
 * Opens a URL through a GD application that provides the open-url service.
 */
public class UrlOpener implements ReplyHandler
{
    /**
     * Request to open a URL.
     * @param uri The uri to open
     * @return true if the request was sent to a GD app.
     */
    public boolean openUrl(Uri uri) {

        HashMap<String, Object> params = new HashMap<>();
        IccClient iccClient = IccClient.INSTANCE;

        params.put("url", uri.toString());

        try {

            boolean control = false;
            GDAndroid gd = GDAndroid.getInstance();
            List<GDServiceProvider> sps = ProviderFilter.filterProviders(gd.getServiceProvidersFor(ServiceId.OPEN_URL.id, ServiceId.OPEN_URL.version, GDServiceType.GD_SERVICE_TYPE_APPLICATION));
            // Only the first filtered provider is used, in the order the lookup and ProviderFilter
            // return.
            String client = sps != null && !sps.isEmpty() ? sps.get(0).getAddress() : null;

            // No provider, or one with an empty address, returns false without sending anything.
            if (!TextUtils.isEmpty(client)) {

                // On first use this can throw a RuntimeException if listener registration fails;
                // only GDServiceException is caught here.
                iccClient.sendMessage(client, ServiceId.OPEN_URL.id,
                        ServiceId.OPEN_URL.version, "open", params,
                        null, GDICCForegroundOptions.PreferPeerInForeground, this);
                // true means the message was handed to sendTo, not that the URL opened; the reply
                // is ignored.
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
        // replies are ignored
    }
}
