/*
 * Builds the Bundle of Username, Domain and Server values used for EAS account auto-discovery.
 * Domain comes from the connectivityEASDomain policy, Server from the application setting or else
 * from GEMS settings, and the user name is cut before "@" when a domain is set.
 */
package email.autodiscover;

import android.os.Bundle;
import android.text.TextUtils;

import app.gcs.policy.PolicyManager;
import app.gcs2.AppLog;
import app.gcs2.GcsException;
import app.gcs2.NoAuthTokenException;

import com.solmetro.utils.Application;

public class GemsAutoDiscover {

    public static final String TAG = "a";
    private static final String DOMAIN_POLICY_KEY = "connectivityEASDomain";

    public static Bundle getAutoDiscoverBundle() {
        String item = Application.LOG_TAG;
        String policyVal = (String) PolicyManager.getInstance().getPolicyValue(DOMAIN_POLICY_KEY);
        String defaultEASServer = "";
        if (policyVal != null) {
            defaultEASServer = policyVal;
        }
        String server = Application.getEasServer();
        Bundle bundle = new Bundle();
        // GEMS settings are loaded only when no server is configured; if loading fails, server
        // keeps its empty or null value and goes into the bundle as it is.
        if (TextUtils.isEmpty(server)) {
            try {
                server = GemsSettings.load().getString("Server");
            } catch (NoAuthTokenException ex) {
                AppLog.logInfoWithThrowable(GemsAutoDiscover.class, TAG, "GemsAutoDiscover error: ", ex);
            } catch (GcsException ex) {
                AppLog.logInfoWithThrowable(GemsAutoDiscover.class, TAG, "GemsAutoDiscover error: ", ex);
                // A GcsException whose cause message contains the SSL/TLS negotiation text sets
                // SSLError, so callers can tell a TLS failure from other load errors.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    String msg = cause.getMessage();
                    if (msg != null && msg.contains("SSL/TLS negotiation failed")) {
                        bundle.putBoolean("SSLError", true);
                    }
                }
            }
        }

        String userName = Application.getUpn();
        if (userName == null) {
            userName = Application.getConfigUserId();
        }
        if (!TextUtils.isEmpty(defaultEASServer) && !TextUtils.isEmpty(userName)) {
            // With a domain, only the part before the first "@" is kept, so "user@corp" becomes
            // "user"; a name without "@" is unchanged.
            userName = userName.split("@")[0];
        }

        bundle.putString("Username", userName);
        bundle.putString("Domain", defaultEASServer);
        bundle.putString("Server", server);
        return bundle;
    }
}
