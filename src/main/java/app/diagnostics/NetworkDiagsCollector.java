/*
 * Gathers connectivity diagnostics through GDDiagnostic and stores them in userData, in three
 * steps: reachability of the servers GemsDiagsCollector listed under "__reachableServers",
 * reachability of the management consoles, and the providers of each ServiceId. Reachability
 * checks are asynchronous. execute starts them, records their request ids in servers, then blocks
 * on reachabilityLatch while onReachabilityResult, registered as listener by postResult, fills the
 * matching entry and counts the latch down. servers and the latch are shared with the callback, so
 * both are assigned under the object's lock, while the wait itself happens outside it. evaluate
 * then grades the copy returned by sortedServers.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Handler;

import app.gcs2.AppLog;
import app.gcs2.ProviderFilter;
import app.servers.discovery.GemsServer;
import app.gcs.transfer.ServiceId;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.diagnostic.GDDiagnostic;
import com.solmetro.gd.diagnostic.GDDiagnosticReachabilityListener;
import com.solmetro.gd.diagnostic.GDDiagnosticReachabilityResult;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.utils.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collector of network-related info
 */
public class NetworkDiagsCollector extends DiagsApi.Collector implements GDDiagnosticReachabilityListener
{
    /**
     * Equals the number of NetworkStep values, 3.
     */
    public static final int collectorId = NetworkStep.values().length;

    public static final DiagsApi.CollectorInfo info = new DiagsApi.CollectorInfo(NetworkDiagsCollector.class.getSimpleName(), R.string.network_diags_collector, R.string.network_diags_collector_description, collectorId,
            new String[]{
                        DiagsManager.Section.CONNECTIONS.toString(),
                        DiagsManager.Section.GEMS.toString(),
                        DiagsManager.Section.NETWORK.toString(),
                        DiagsManager.Section.MANAGEMENT.toString()
            });

    /**
     * Replaced in each reachability step with one count per request issued, and set to null by
     * postResult.
     */
    public CountDownLatch reachabilityLatch;
    /**
     * Entries of the current step, matched to callbacks by requestId. While null, incoming results
     * are logged and dropped.
     */
    public ServerReachability[] servers;

    public NetworkDiagsCollector(Context context)
    {
        super(context);
    }

    /**
     * Detaches the result listener and clears servers; postResult attaches the listener again.
     */
    @Override
    public synchronized void prepare(Map<String, Object> userData)
    {
        GDDiagnostic diag = GDDiagnostic.getInstance();
        diag.setReachabilityListener(null);
        servers = null;
    }

    /**
     * execute the step.
     *
     * @param stepId this step number
     * @param userData data map shared between the steps
     * @param deadlineTime  timestamp when the step is expected to complete
     * @return Impaired if there is not enough time or a check fails, otherwise Passed
     */
    @Override
    public Outcome execute(int stepId, Map<String, Object> userData, long deadlineTime)
    {
        NetworkStep step = NetworkStep.values()[stepId];

        final long now = System.currentTimeMillis();
        // All times are in ms except gdTimeout, which is whole seconds. With 60000 ms left,
        // gdTimeout is 60, surplus 1000, waitTime 61000, and the margin check sees 59000. Below
        // 1000 ms left, gdTimeout is 0.
        int timeLeft = (int) (deadlineTime - now);
        final int gdTimeout = timeLeft / 1000;
        final int surplus = timeLeft / 60;

        // results are awaited a little past the deadline, while the step itself needs a margin before it
        final int waitTime = timeLeft + surplus;
        timeLeft -= surplus;
        // The check runs before the switch, so every step, GD_SERVICES included, is skipped as
        // Impaired when less than 50 ms remains after the margin. For example, with 40 ms left the
        // surplus is 0 and 40 is too little.
        if (timeLeft < 50)
        {
            AppLog.logVerboseFormat(this, "diags", "step %d abandoned, %d is not enough time", stepId, timeLeft);
            return Outcome.Impaired;
        }

        Outcome outcome = Outcome.Passed;
        switch (step)
        {
        case NETWORK_DATA:
            // Requires the list to exist; GemsDiagsCollector's AVAILABILITY step creates it, and
            // when it is absent the size() call throws NullPointerException.
            List<ServerReachability> serverList = (List<ServerReachability>) userData.get("__reachableServers");
            // Requests are issued while holding the lock, so a result arriving during the loop
            // waits in onReachabilityResult until every requestId is stored and can then be
            // matched. elapsedMs holds the start time until the result turns it into a duration.
            synchronized (this)
            {
                servers = serverList.toArray(new ServerReachability[serverList.size()]);
            reachabilityLatch = new CountDownLatch(serverList.size());
            AppLog.logWarningFormat(this, "diags", "Initiating reachability check on %d servers", serverList.size() );
            for (ServerReachability s : servers)
            {
                s.elapsedMs = now;
                int requestId = GDDiagnostic.getInstance().checkApplicationServerReachability(s.server, s.port, false, false, gdTimeout);
                s.requestId = requestId;
            }
            }
            // The wait runs outside the lock so that onReachabilityResult can enter it and count
            // down.
            boolean timeoutOrError = awaitReachability("Servers", waitTime);

            // Sorted by host name here, since every entry built from a GemsServer has a host.
            List<ServerReachability> serverstate = sortedServers(false);
            outcome = evaluate(timeoutOrError, serverstate);
            userData.put("Platform/Connectivity", serverstate);
            break;
        case CONTROL_SERVER_DATA:
            synchronized (this)
            {
                //noinspection deprecation
                List<Integer> requestIds = GDDiagnostic.getInstance().checkManagementConsoleReachability(gdTimeout);

                // Console entries have no host and port -1, so they are later sorted by request
                // id; sorting them by name would hit a null server.
                reachabilityLatch = new CountDownLatch(requestIds.size());
                servers = new ServerReachability[requestIds.size()];
                for (int i = 0; i < requestIds.size(); i++)
                {
                    servers[i] = new ServerReachability(requestIds.get(i), now);
                }
            }
            timeoutOrError = awaitReachability("Consoles", waitTime);

            List<ServerReachability> consoleList = sortedServers(true);
            outcome = evaluate(timeoutOrError, consoleList);
            userData.put("Platform/ManagementConsoles", consoleList);
            break;
        case GD_SERVICES:
            Map<String, List<GDServiceProvider>> servicesProvidersMap = new HashMap<>();

            ServiceId[] gdServices = ServiceId.values();
            // A GDNotAuthorizedError for one service is logged and stored as a null provider list;
            // the loop continues and this step's outcome stays Passed.
            for (ServiceId service : gdServices)
            {
                String serviceKey = String.format("Service: %s %s", service.id, service.version);

                List<GDServiceProvider> providers = null;

                try
                {
                    providers = ProviderFilter.filterProviders(GDAndroid.getInstance().getServiceProvidersFor(service.id,
                            service.version, GDServiceType.GD_SERVICE_TYPE_APPLICATION));

                } catch (GDNotAuthorizedError gdNotAuthorizedError)
                {
                    AppLog.logVerboseWithThrowable(ProviderFilter.class, "libgcs", "getSupportedAppList: " + gdNotAuthorizedError, gdNotAuthorizedError);
                }
                servicesProvidersMap.put(serviceKey, providers);
            }
            userData.put("GDServices/GDServiceProviders", servicesProvidersMap);
            break;
        default:
            throw new IllegalStateException("Step does not exist:" + stepId);
        }
        return outcome;
    }

    @Override
    public DiagsApi.CollectorInfo getInfo()
    {
        return info;
    }

    @Override
    public String getTitle(int stepId)
    {
        return NetworkStep.getDisplayName(NetworkStep.values()[stepId]);
    }

    /**
     * Registers this object for reachability results and clears any earlier step's state, so stray
     * results find servers null and are dropped.
     */
    @Override
    public void postResult(Map<String, Object> userData, final Handler handler)
    {
        GDDiagnostic gdDiag = GDDiagnostic.getInstance();
        gdDiag.setReachabilityListener(this);
        synchronized (this)
        {
            servers = null;
            reachabilityLatch = null;
        }
    }

    /**
     * copy of the servers, sorted by request id or by server name
     *
     * @param bySite true to sort by request id, false to sort by server name
     * @return the sorted copy
     */
    public final List<ServerReachability> sortedServers(boolean bySite)
    {
        // Reads servers without taking the lock, after the wait. Sorting by name uses
        // String.compareTo and so needs every server to be non-null.
        List<ServerReachability> serverstate = new ArrayList<>();
        for (ServerReachability srv : servers)
        {
            serverstate.add(srv);
        }

        final boolean _sortBySite = bySite;
        Collections.sort(serverstate, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                ServerReachability s1 = (ServerReachability) o1;
                ServerReachability s2 = (ServerReachability) o2;

                if (_sortBySite)
                {
                    return s1.requestId - s2.requestId;
                }
                else
                {
                    return s1.server.compareTo(s2.server);
                }
            }
        });

        return serverstate;
    }

    /**
     * awaits reachability results
     *
     * @param logLabel label used in the log messages
     * @param timeLeft timeout in milliseconds
     * @return true if timed out or interrupted
     */
    public final boolean awaitReachability(String logLabel, int timeLeft)
    {
        boolean reachabilityTimeout = false;
        try
        {
            AppLog.logWarningFormat(this, "diags", "Waiting for reachability results (%s)", logLabel);
            if (!reachabilityLatch.await(timeLeft, TimeUnit.MILLISECONDS))
            {
                AppLog.logVerboseFormat(this, "diags", "Timed out waiting for GD's reachability response (%s)", logLabel);
                reachabilityTimeout = true;
            }
        }
        catch (InterruptedException e)
        {
            AppLog.logVerboseFormatWithThrowable(this, "diags", e, "");
            reachabilityTimeout = true;
        }

// success is identified when countdown is at zero.
        AppLog.logWarningFormat(this, "diags", "Collected reachabilty results (%s) normal exit=%b", logLabel, !reachabilityTimeout);
        // On timeout or interruption the listener is removed, so results that arrive late no
        // longer reach this object. It stays removed until postResult registers it again, which
        // also affects later reachability steps in the same run.
        if (reachabilityTimeout)
            GDDiagnostic.getInstance().setReachabilityListener(null);
        return reachabilityTimeout;
    }

    /**
     * A timeout or interruption yields Impaired without looking at the entries. Otherwise an entry
     * fails only when environmentOk or resultsOk is exactly Boolean.FALSE; null, meaning no result
     * was recorded, is not a failure. Flags true and true pass, true and false make the step
     * Impaired, and an empty list passes.
     */
    public final Outcome evaluate(boolean reachabilityTimeout, List<ServerReachability> serverstate)
    {
        Outcome outcome;
        if (reachabilityTimeout)
            outcome = Outcome.Impaired;
        else
        {
            boolean allFine = true;
            for (ServerReachability srv : serverstate)
            {
                Boolean b = Boolean.FALSE;
                if (!b.equals(srv.environmentOk) && !b.equals(srv.resultsOk))
                    continue;
                else
                {
                    allFine = false;
                    break;
                }
            }

            if (allFine)
                outcome = Outcome.Passed;
            else
                outcome = Outcome.Impaired;
        }
        return outcome;
    }

    @Override
    public void onReachabilityResult(GDDiagnosticReachabilityResult gdr)
    {
        Boolean foundRequest = false;
        synchronized (this)
        {
            AppLog.logWarningFormat(this, "diags", "got %d=%s", gdr.getRequestID(), gdr.getResult());
            if (servers == null)
            {
                AppLog.logInfoMessage(this, "diags", "Reachable servers` list is not yet populated");
                return; // results arriving before the list exists are ignored
            }
            // Linear search by requestId that stops at the first match.
            for (int i = 0; i < servers.length && !foundRequest; i++)
            {
                ServerReachability s = servers[i];
                if (s.requestId == gdr.getRequestID())
                {
                    foundRequest = true;
                    s.responseText = gdr.getResult();
                    // elapsedMs held the start time set when the request was issued, so this turns
                    // it into the round-trip duration.
                    s.elapsedMs = System.currentTimeMillis() - s.elapsedMs;
                    // Both flags start FALSE so a parse error leaves the entry failed; only fields
                    // reached before a JSONException become TRUE. For example, a missing Results
                    // array leaves environmentOk TRUE and resultsOk FALSE.
                    s.environmentOk = s.resultsOk = Boolean.FALSE;
                    try
                    {
                        s.response = new JSONObject(s.responseText);

                        JSONObject result = s.response.getJSONObject("Diagnostic Result");
                        if ("DIAG_ERR_NONE".equals(result.getString("EnvironmentalError")))
                        {
                            s.environmentOk = true;
                            JSONArray checks = result.getJSONArray("Results");
                            // badResults starts at the number of checks and drops by one per
                            // DIAG_OK. With 3 checks and 2 DIAG_OK it ends at 1 and resultsOk
                            // stays FALSE, while an empty Results array gives 0 and resultsOk
                            // becomes TRUE.
                            int badResults = checks.length();
                            for (int j = 0; j < checks.length(); j++)
                            {
                                JSONObject check = checks.getJSONObject(j);
                                if (check.getString("Result").equals("DIAG_OK"))
                                    badResults--;

                            }
                            if(badResults == 0)
                                s.resultsOk = true;
                        }
                    } catch (JSONException e)
                    {
                        AppLog.logInfoFormatWithThrowable(this, "diags", e, "Parsing Reachability result %d for server %s encountered a problem", i, s.server);
                    }
                }
            }

            if(!foundRequest)
                AppLog.logInfoFormat(this, "diags", "Unexpected resultID %d received while processing reachability" , gdr.getRequestID() );
            // Only matched results count down. The early return above does not count down.
            else
                reachabilityLatch.countDown();
        }
    }

    /**
     * server data holder
     */
    public static class ServerReachability
    {
        // raw outcome
        public String responseText;
        // decoded
        public JSONObject response;
        public Boolean environmentOk;  // is environmentalError=DIAG_ERR_NONE
        public Boolean resultsOk;      // do all result items of the check contain "DIAG_OK"
        public final int port;
        public final String server;
        /**
         * Holds the start timestamp until onReachabilityResult replaces it with a duration; an
         * entry that got no result keeps the timestamp and null flags.
         */
        public long elapsedMs;
        public int requestId;

        /**
         * Used for servers taken from GemsDiagsCollector; requestId and elapsedMs are set when the
         * check is issued.
         */
        public ServerReachability(GemsServer server)
        {
            port = server.port;
            this.server = server.server;
        }

        /**
         * Used for management consoles, which have no host and port -1; elapsedMs starts as the
         * issue time.
         */
        public ServerReachability(int requestId, long timestamp)
        {
            port = -1;
            this.server = null;
            elapsedMs = timestamp;
            this.requestId = requestId;
        }
    }

    /**
     * Ordinals are the step ids passed to execute and getTitle, so the order of the constants
     * fixes which step an id runs.
     */
    public enum NetworkStep
    {
        NETWORK_DATA("Referenced Servers Check"),
        CONTROL_SERVER_DATA("Control Servers Check"),
        GD_SERVICES("Consumed Services Check");

        private final String mDisplayName;

        NetworkStep(String displayName)
        {
            mDisplayName = displayName;
        }

        public static String getDisplayName(NetworkStep step)
        {
            return step.mDisplayName;
        }
    }

}
