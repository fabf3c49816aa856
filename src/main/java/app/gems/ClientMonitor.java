package app.gems;

import app.net.request.RequestScheduler;
import app.net.request.RequestSchedulerBase;
import app.net.request.ServiceRequestHandler;
import policy.EntitlementManager;
import launcher.util.LauncherLog;

import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.net.GDHttpClient;

import java.lang.ref.WeakReference;

/**
 * This class monitors changes of entitlement and changes the policy of certificate validation
 *
 */
public class ClientMonitor implements EntitlementManager.EntitlementListener {

    public static final class AuthClientHolder {
        public static final ClientMonitor INSTANCE = new ClientMonitor(EntitlementManager.EntitlementManagerHolder.INSTANCE);
    }

    public EntitlementManager monitor;
    public RequestSchedulerBase client;

    public ClientMonitor(EntitlementManager monitor) {
        this.monitor = monitor;
        this.monitor.listeners.add(new WeakReference<>(this));
        this.client = createClient(this.monitor.isEntitled("com.garrobex.feature.validatebemscertificate"));
    }

    public final RequestSchedulerBase createClient(boolean enableVarification) {
        GDHttpClient client = new GDHttpClient();
        if (enableVarification) {
            LauncherLog.logInfo(this, "Peer Verification Enabled");
        } else {
            LauncherLog.logInfo(this, "Peer Verification Disabled");
            client.disablePeerVerification();
        }

        HttpParams httpParams = client.getParams();
        //Set timeout for the connection
        //Return an exception if connection is not completed within specified time limit.
        final int HTTP_CONN_TIMEOUT = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONN_TIMEOUT);
        //Flag to indicate whether the stale connection check is to be used.
        //An attempt to reuse a connection that is no longer functional causes an error.
        //This option enables code that is more responsive to any dead connections
        //but adds overhead.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
        //Set timeout for the reply
        HttpConnectionParams.setSoTimeout(httpParams, HTTP_CONN_TIMEOUT);

        ServiceRequestHandler handler = new ServiceRequestHandler();
        return new RequestScheduler(client, handler);
    }

    @Override
    public void onEntitlementChanged(String id, boolean enabled) {
        if (id.equals("com.garrobex.feature.validatebemscertificate")) {
            client = createClient(enabled);
        }
    }
}
