/*
 * Runs two diagnostic steps over GEMS servers and stores what they find in the shared userData
 * map. postResult seeds an empty server collection under SERVERS_KEY and keeps the Handler. Step
 * SERVICES_DATA runs discovery for the mail, presence and docs services and pours each master list
 * into that collection through collectServers. Step AVAILABILITY deduplicates the collection by
 * URL, asks each server for /api/serverinfo through a ServerInfoRequest bound to that one server,
 * and grades the answers. It removes the collection when done and appends every server it picks to
 * "__reachableServers", the list NetworkDiagsCollector reads in its NETWORK_DATA step.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.gcs2.AppLog;
import app.gcs2.GcsException;
import app.servers.discovery.GemsClient;
import app.servers.discovery.GemsServer;
import app.servers.discovery.GemsService;
import app.servers.discovery.ServerDiscovery;
import app.servers.discovery.ServerList;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.apache.http.client.HttpResponseException;
import com.solmetro.utils.AppServers;
import com.solmetro.utils.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Collector of GEMS data.
 * Only the ability to reach the servers is evaluated.
 */
public class GemsDiagsCollector extends DiagsApi.Collector
{
    /**
     * Equals the number of GemsStep values, 2, and is the count handed to CollectorInfo; step ids
     * index GemsStep.values() by ordinal.
     */
    public static final int collectorId = GemsStep.values().length;
    public static final DiagsApi.CollectorInfo info = new DiagsApi.CollectorInfo(GemsDiagsCollector.class.getSimpleName(), R.string.gems_collector, R.string.gems_collector_description, collectorId, new
            String[]{
            DiagsManager.Section.GEMS.toString()});
    /**
     * Key of the consolidated server collection in userData. postResult creates it empty and
     * throws if it already exists, collectServers fills it, and both prepare and the end of
     * AVAILABILITY remove it.
     */
    private final static String SERVERS_KEY = "__gemsServers";
    /**
     * Set by postResult and cleared by prepare; the ServerInfoRequest constructor takes its
     * Looper, so AVAILABILITY can only build requests after postResult has supplied a non-null
     * handler.
     */
    public Handler handler;

    public GemsDiagsCollector(Context context)
    {
        super(context);
    }

    /**
     * Appends a snapshot of the discovery's master list to the collection under SERVERS_KEY; a
     * null master list adds nothing. A missing collection, before postResult or after
     * AVAILABILITY, throws IllegalStateException. Duplicates are kept here and are only removed
     * later by AVAILABILITY.
     */
    public static void collectServers(Map<String, Object> userData, ServerDiscovery discovery)
    {
        List<GDAppServer> l = new ArrayList<>();
        if (discovery.masterList != null)
            l.addAll(discovery.masterList.snapshot());

        @SuppressWarnings("unchecked") Collection<GDAppServer> consolidated = (Collection<GDAppServer>) userData.get(SERVERS_KEY);
        if (consolidated == null)
            throw new IllegalStateException("Accessing server collection after it has been processed");
        for (GDAppServer appServer : l)
        {
            GemsServer gemsServer;
// plain GDAppServer entries are wrapped as GemsServer
            if (appServer instanceof GemsServer)
            {
                gemsServer = (GemsServer) appServer;
            }
            else if (appServer instanceof GDAppServer)
            {
                // Only host, port and priority are carried over into the new GemsServer.
                gemsServer = new GemsServer(appServer.server, appServer.port, appServer.priority);
            }
            else
            {
                throw new IllegalArgumentException("Expecting a GDAppServer instance, not " + appServer.getClass().getName());
            }
            consolidated.add(gemsServer);
        }
    }

    /**
     * Resets the previous run by dropping the handler and the server collection, so that
     * postResult can create a fresh collection without tripping its duplicate check.
     */
    @Override
    public void prepare(Map<String, Object> userData)
    {
        handler = null;
        userData.remove(SERVERS_KEY);
    }

    /**
     * execute the step.
     *
     * @param stepId this step number
     * @param userData data map shared between the steps
     * @param deadlineTime  timestamp when the step is expected to complete
     * @return return Item status, usually passed / failed. Return Impaired when you couldn't reach all the servers
     */
    @SuppressWarnings("unchecked")
    @Override
    public Outcome execute(int stepId, Map<String, Object> userData, long deadlineTime)
    {
        Outcome outcome;

        // stepId is the GemsStep ordinal; a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException here, before the switch.
        GemsStep step = GemsStep.values()[stepId];
        switch (step)
        {
        case SERVICES_DATA:
            outcome = Outcome.Passed;

            // Each of the three services follows the same sequence: switch the server list,
            // publish the service and the discovery object under "<Name>Service" and
            // "<Name>Service/servers", then merge its master list into the collection.
            ServerDiscovery mail = new ServerDiscovery("diags", GemsService.MAIL);
            mail.switchServerList();
            userData.put("EmailService", mail.service);
            userData.put("EmailService/servers", mail);
            collectServers(userData, mail);

            ServerDiscovery presence = new ServerDiscovery("diags", GemsService.PRESENCE);
            presence.switchServerList();
            userData.put("PresenceService", presence.service);
            userData.put("PresenceService/servers", presence);
            collectServers(userData, presence);

            ServerDiscovery docs = new ServerDiscovery("diags", GemsService.DOCS);
            docs.switchServerList();
            userData.put("DocsService", docs.service);
            userData.put("DocsService/servers", docs);
            collectServers(userData, docs);
            String algo;
            // A null useHeritage only lowers the outcome to Impaired; DiscoveryAlgorithm is still
            // stored, with the value null.
            Boolean isHeritage = ServerDiscovery.useHeritage;

// may be null when the algorithm is not known yet
            if (isHeritage == null)
            {
                AppLog.logVerboseMessage(this, "diags", "Unable to determine service discovery algorithm");
                outcome = combine(outcome, Outcome.Impaired);
                algo = null;
            }
            else
            {
                algo = isHeritage ? "heritage" : "modern";
            }
            userData.put("DiscoveryAlgorithm", algo);
            break;


        case AVAILABILITY:
            outcome = Outcome.Passed;

            // Requires the collection made by postResult. This step removes it at the end, so a
            // second AVAILABILITY without a new postResult throws here.
            Collection<GemsServer> consolidated = (Collection<GemsServer>) userData.get(SERVERS_KEY);
            if (consolidated == null)
                throw new IllegalStateException("Accessing server collection after it has been processed");

// remove duplicate entries of the same server
            Map<String, GemsServer> servers = new HashMap<>();
            for (GemsServer s : consolidated)
            {
                // the server field is kept as it was before getUrl()
                String host = s.server;
                String mapKey = s.getUrl();
                s.server = host;
                // getUrl() is the dedup key. A duplicate replaces the stored entry only when its
                // priority value is strictly lower: priorities 5 then 3 keep the 3, while 5 then 5
                // keep the first one seen.
                if (servers.containsKey(mapKey))
                {

                    int currentSrvPriority;
                    synchronized (servers.get(mapKey))
                    {
                        currentSrvPriority = servers.get(mapKey).priority;
                    }
                    int nextSrvPriority;
                    synchronized (s)
                    {
                        nextSrvPriority = s.priority;
                    }
                    if (currentSrvPriority <= nextSrvPriority)
                        continue; // keep the entry with the lower priority value
                }
                servers.put(mapKey, s);
            }

// test the servers in the order of their keys
            List<String> serverNames = new ArrayList<>();
            for (String name : servers.keySet())
            {
                serverNames.add(name);
            }
            // Sorting the URL keys makes the rebuilt list, and so the ServerList built from it,
            // follow URL order rather than HashMap order.
            Collections.sort(serverNames);
            consolidated = new ArrayList<>();
            for (String serverName : serverNames)
            {
                consolidated.add(servers.get(serverName));
            }

            Map<String, ServerCheckResult> serverResultsMap = new HashMap<>();
            final List<GDAppServer> appServerList = new ArrayList<>();
            for (GemsServer srv : consolidated)
                appServerList.add(srv);
            // The loop below draws only from the first key of serversByPriority and removes each
            // checked URL, so it ends when the list is empty or the deadline passes.
            ServerList stubbornLoadBalancer = new ServerList(appServerList);
            int countSrv = consolidated.size();

// check the servers one by one until the list is exhausted or the deadline passes
            AppLog.logWarningFormat(this, "diags", "Testing reachability of %d GEMS servers", countSrv);
            int i = 0;

            while (true)
            {
                GemsServer current;
                // pick a random server among those with the first priority key
                synchronized (stubbornLoadBalancer)
                {
                    if (stubbornLoadBalancer.isEmpty())
                    {
                        current = null;
                    }
                    else
                    {
                        Integer firstPriority = stubbornLoadBalancer.serversByPriority.firstKey();
                        ArrayList<GemsServer> candidates = stubbornLoadBalancer.serversByPriority.get(firstPriority);
                        // nextInt() can be negative, so the remainder lies in -(size-1)..size-1
                        // and Math.abs folds it into 0..size-1. For example, nextInt -7 with 3
                        // candidates gives -1, which becomes index 1.
                        current = candidates.get(Math.abs(ServerList.random.nextInt() % candidates.size()));
                    }
                }
                if (current == null)
                    break;

                // Every picked server is appended to the shared "__reachableServers" list, which
                // is created on first use. This includes the server picked once the deadline has
                // already passed, which is then not checked here.
                List<NetworkDiagsCollector.ServerReachability> al = (List<NetworkDiagsCollector.ServerReachability>) userData.get("__reachableServers");
                if (al == null)
                {
                    al = new ArrayList<>();
                    userData.put("__reachableServers", al);
                }
                al.add(new NetworkDiagsCollector.ServerReachability(current));

                if (System.currentTimeMillis() >= deadlineTime)
                {
                    AppLog.logVerboseFormat(this, "diags", "Server reachability computation is taking too long, halting. Checked %d of %d servers", i, countSrv);
                    break;
                }

                AppLog.logWarningFormat(this, "diags", "Checking server reachability for %s", current.toString());


                long subStart = System.currentTimeMillis();
// request timeout: 30 seconds or until the deadline, whichever comes first
                int requestTimeout = (int) (Math.min(subStart + 30000, deadlineTime) - subStart);
                String host = current.server;
                String url = current.getUrl();
                current.server = host;
                ServerCheckResult scr = new ServerCheckResult(url);
                GemsClient gemsClient = new ServerInfoRequest(current, "/api/serverinfo", requestTimeout, this);
                // 501 stands for a failure that carried no HTTP status, such as a GcsException
                // whose cause is neither a StatusException nor an HttpResponseException; 200 is
                // set only when sendJson returns.
                int statusCode = 501;
                try
                {
                    JSONObject response = gemsClient.sendJson(null);
                    scr.response = response;
                    statusCode = 200;
                } catch (GcsException e)
                {
                    if (e.getCause() instanceof GcsException.StatusException) {
                        statusCode = ((GcsException.StatusException) e.getCause()).statusCode;
                    } else if (e.getCause() instanceof HttpResponseException) {
                        statusCode = ((HttpResponseException) e.getCause()).getStatusCode();
                    }
                    // 404 still counts as a good answer below, so it is not logged as unexpected.
                    if (statusCode != 404)
                        AppLog.logVerboseFormatWithThrowable(this, "diags", e, "Unexpected server response");
                } finally
                {
                    scr.statusCode = statusCode;
                    scr.elapsedMs = System.currentTimeMillis() - subStart;
                }
                String lowerCaseURL = current.getUrl();

                // Results are keyed by URL, the same key used for deduplication. The loop advances
                // only because removeServersIn drops this URL from the balancer; i counts checked
                // servers for the timeout log.
                serverResultsMap.put(lowerCaseURL, scr);
                stubbornLoadBalancer.removeServersIn(lowerCaseURL);
                i++;
            }

            // Once the collection is removed, any later collectServers call throws until
            // postResult runs again.
            userData.remove(SERVERS_KEY);
            List<String> reachabilityResultKeys = new ArrayList<>();
            reachabilityResultKeys.addAll(serverResultsMap.keySet());
            Collections.sort(reachabilityResultKeys);

            int badAnswers = 0;
            int goodAnswers = 0;

            List<ServerCheckResult> sortedResults = new ArrayList(reachabilityResultKeys.size());
            for (String key : reachabilityResultKeys)
            {
                ServerCheckResult scr = serverResultsMap.get(key);
                sortedResults.add(scr);

                // 404 is not a decisive result, but is an http response all the same
                if (scr.statusCode == HttpURLConnection.HTTP_OK || scr.statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                    goodAnswers++;
                else
                    badAnswers++;
            }

// consider impaired any case when one of the servers out of a set does not report ok. Even if others are fine
            if (goodAnswers != reachabilityResultKeys.size())
                outcome = combine(outcome, Outcome.Impaired);
            // With results 200, 404 and 501 the step is Impaired; with 501 and 501 it is also
            // combined with Failed. With no results at all, both counts equal the size 0: the
            // first test is skipped and this one adds Impaired, not Failed.
            if (badAnswers == reachabilityResultKeys.size())
                outcome = combine(outcome, reachabilityResultKeys.isEmpty() ? Outcome.Impaired : Outcome.Failed);

            // Stored in URL order, with one ServerCheckResult per checked server.
            userData.put("Gems/Servers", sortedResults);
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
        return GemsStep.getDisplayName(GemsStep.values()[stepId]);
    }

    /**
     * Creates the empty collection that SERVICES_DATA fills and keeps the handler that
     * ServerInfoRequest needs. Calling it twice without prepare in between throws, because the
     * collection still exists.
     */
    @Override
    public void postResult(Map<String, Object> userData, Handler handlerObj)
    {
        Collection<GemsServer> list = (Collection<GemsServer>) userData.get(SERVERS_KEY);
        if (list != null)
            throw new IllegalStateException("Set of servers is initialized more than once");
        userData.put(SERVERS_KEY, new ArrayList<GemsServer>());
        handler = handlerObj;
    }

    /**
     * server info request to a single server, with its own server configuration
     */
    public class ServerInfoRequest extends GemsClient
    {
        public final AppServers appServers;

        /**
         * A GemsClient pinned to one server: instead of the app-wide configuration, getServers
         * returns an AppServers that lists only the given server. Its handler runs on the
         * collector handler's Looper, which is why this is an inner class and needs postResult to
         * have run.
         */
        public ServerInfoRequest(GemsServer server, String path, int internalCallsTimeout, Object process)
        {
            super(path, internalCallsTimeout, process, "diags", 0);

            Looper diagsLooper = GemsDiagsCollector.this.handler.getLooper();
            appServers = new AppServers();
            HashMap<String, Object> appServersConfigParams = new HashMap<>();

// supply the configuration of the GEMS server
            ArrayList<GDAppServer> servers = new ArrayList<>();
            servers.add(server);
            appServersConfigParams.put("appServers", servers);
            appServers.handler = new Handler(diagsLooper);
            appServers.readyLatch.countDown();
            appServers.applyConfig(appServersConfigParams);
        }

        @Override
        public AppServers getServers()
        {
            return appServers;
        }
    }

    /**
     * Outcome of one /api/serverinfo call. A value of -1 in elapsedMs or statusCode means not yet
     * filled, though AVAILABILITY sets both in its finally block; response stays null unless the
     * call returned JSON.
     */
    public static class ServerCheckResult
    {
        public final String key;
        public long elapsedMs;
        public int statusCode;
        public JSONObject response;

        public ServerCheckResult(String canonicalURL)
        {
            key = canonicalURL;
            elapsedMs = -1;
            statusCode = -1;
            response = null;
        }
    }

    /**
     * Ordinals are the step ids passed to execute and getTitle, so reordering the constants
     * changes which step an id runs.
     */
    public enum GemsStep
    {
        SERVICES_DATA("Service Discovery Check"),
        AVAILABILITY("BEMS Availability Check");

        private final String mDisplayName;

        GemsStep(String displayName)
        {
            mDisplayName = displayName;
        }

        public static String getDisplayName(GemsStep step)
        {
            return step.mDisplayName;
        }
    }
}
