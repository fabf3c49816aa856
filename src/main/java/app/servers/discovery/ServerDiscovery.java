/*
 * Keeps the list of servers that one service may connect to, built either from policy and
 * app-config server strings (the "heritage" path) or from the server clusters of service providers
 * that offer the service. switchServerList loads its inputs lazily and decides the process-wide
 * heritage flag once, under the static lock. It then builds a candidate ServerList and replaces
 * masterList only when the candidate differs from it. resetAvailableList rebuilds availableList
 * from masterList without the blacklisted servers and clears attemptedList. A true
 * network-availability value from the registry triggers the same reset. formatServers renders any
 * server collection grouped by priority for logging.
 */
package app.servers.discovery;

import app.gcs2.AppLog;
import app.gcs2.ObservableRegistry;
import app.gcs.policy.PolicyReader;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.utils.AppServers;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ServerDiscovery implements ObservableRegistry.Observer {
    /**
     * Twelve hours, which is 43,200,000 ms; this is the initial value of refreshInterval.
     */
    public static final long DEFAULT_REFRESH_INTERVAL = TimeUnit.HOURS.toMillis(12L);

    public List<GDServiceProvider> serviceProviders;
    public long refreshInterval;
    public final String tag;
    public final GemsService service;
    public ServerList masterList; // Master list of all our servers
    public ServerList availableList; // Copy of the master list without the black-listed servers
    public final Set<String> attemptedList;
    public final Set<String> blackList; // Servers removed from the available list

    public List<GDAppServer> serverList;
    /**
     * Read from the useHeritageConfiguration policy on the first switchServerList call and cached
     * per instance; false when the policy is absent.
     */
    public Boolean useHeritageConfig;
    /**
     * Static, so it is shared by every instance. It is computed only while null, inside the block
     * that holds lock, and after that every instance follows the same path.
     */
    public static Boolean useHeritage;
    public final static Object lock = new Object();
    /**
     * Maps each service id to its raw comma-separated policy server string, or to null for
     * services without a policy key; it is filled once.
     */
    public Map<String, String> serverConfigKeys;

    public ServerDiscovery(String tag, GemsService service) {
        this.tag = tag;
        this.refreshInterval = DEFAULT_REFRESH_INTERVAL;
        this.service = service;

        masterList = new ServerList();
        availableList = new ServerList();
        attemptedList = new HashSet<>();
        blackList = new HashSet<>();
        serverList = null;
        useHeritageConfig = null;
        serverConfigKeys = null;

        // Subscribe to network availability changes and receive the current state
        ObservableRegistry registry = ObservableRegistry.instance;
        // All fields are set before this point because deliverCurrentValue may call
        // update at once, and that reads masterList, availableList,
        // blackList and attemptedList. The registry keeps only a weak reference to this observer
        // in its per-key list.
        synchronized (registry) {
            registry.observers.put(this, 1);
            // The registry groups listeners first by value class and then by key; both the Boolean
            // map and the per-key list are created on first use.
            Map map = registry.listenersByClass.get(Boolean.class);
            if (map == null) {
                map = new HashMap<>();
                registry.listenersByClass.put(Boolean.class, map);
            }
            List list = (List) map.get("network_availability_state");
            if (list == null) {
                list = new ArrayList<>();
                map.put("network_availability_state", list);
            }
            list.add(new WeakReference<ObservableRegistry.Observer>(this));
            registry.deliverExisting(this, Boolean.class, "network_availability_state");
        }
    }

    /**
     * Collects the distinct priorities, sorts them ascending, then emits each priority's servers
     * ordered by ServerComparator. Each URL ends with '\r', and continuation lines are indented so
     * URLs line up under the first one. An empty collection gives "<empty>".
     */
    public static String formatServers(Collection<GDAppServer> servers, String linePrefix) {
        HashSet<Integer> priorities = new HashSet<>();
        for (GDAppServer x : servers) {
            priorities.add(x.priority);
        }
        ArrayList<Integer> sorted = new ArrayList<>(priorities.size());
        sorted.addAll(priorities);
        Collections.sort(sorted);

        StringBuilder sb = new StringBuilder();

        if (sorted.isEmpty()) {
            sb.append("<empty>");
        } else {
            for (int pri : sorted) {
                LinkedList<GDAppServer> bin = new LinkedList<>();
                for (GDAppServer x : servers) {
                    if (x.priority == pri) {
                        bin.add(x);
                    }
                }
                Collections.sort(bin, new ServerComparator());

                boolean first = true;
                // Locale.US keeps the digits ASCII regardless of the device locale, so the header
                // length used for indentation is predictable.
                String header = String.format(Locale.US, "Priority %d:  ", pri);
                sb.append(header);
                for (GDAppServer x : bin) {
                    if (!first) {
                        if (linePrefix != null) {
                            for (int ix = 0; ix < linePrefix.length(); ix++) {
                                sb.append(' ');
                            }
                        }
                        // The header "Priority 1:  " is 13 characters, so with linePrefix "abc"
                        // each later server in that bucket is preceded by 3 + 13 = 16 spaces.
                        for (int ix = 0; ix < header.length(); ix++) {
                            sb.append(' ');
                        }
                    }
                    // Plain GDAppServer entries are wrapped in a GemsServer with the same server,
                    // port and priority only to obtain getUrl().
                    GemsServer s = (x instanceof GemsServer) ? (GemsServer) x : new GemsServer(x.server, x.port, x.priority);
                    sb.append(s.getUrl());
                    sb.append('\r');
                    first = false;
                }
            }
        }

        return sb.toString();
    }

    // ------------------------------- ObservableRegistry.Observer implementation -------------------------------

    @Override
    public void update(Object newValue) {
        // newValue must be a non-null Boolean for this unboxing; a false value is ignored, and
        // only true resets the available list.
        if ((boolean) newValue) {
            AppLog.logErrorWithTag(this, tag, "networkConnectivityChanged: network available, reloading master list");
            resetAvailableList();
        }
    }

    /**
     * Copies the cached app-config servers into a fresh ServerList; add skips null entries.
     * Returns null, never an empty list, when nothing is configured, so callers test for null.
     */
    public ServerList getServersFromConfiguration(final String logTag) { // Reads in app servers from the application config
        if (serverList != null) {
            final ServerList serverList = new ServerList();
            for (final GDAppServer s : this.serverList) {
                serverList.add(s);
            }
            if (!serverList.isEmpty()) {
                AppLog.logVerboseMessage(ServerDiscovery.class, logTag, "getServersFromConfiguration(): " + serverList.toString());
                return serverList;
            }
        }
        return null;
    }

    /**
     * Parses a comma-separated spec such as "h1:443, x:h2:8443, h3". That gives h1 on port 443,
     * "x:h2" on port 8443, and h3 on port 0. Every entry gets priority 1 unless a matching
     * app-config server supplies one. Returns null for a null or empty key or when no entry
     * parses.
     */
    public ServerList getServersFromPolicy(String key, String logTag) {
        if ((key != null) && (key.length() > 0)) {
            final ServerList serverList = new ServerList();
            // Records the app-config list so the priority lookup below reuses it. Only when it is
            // null does the lookup read the application config directly.
            serverList.serversFromConfiguration = this.serverList;
            final String[] serverPolicyStrings = key.split(",");
            for (String serverPolicyString : serverPolicyStrings) {
                String addr = serverPolicyString.trim();
                synchronized (serverList) {
                    if (!StringUtils.isBlank(addr)) {
                        int port = 0;
                        int priority = 1;
                        String[] hostTokens = addr.split(":");
                        // Three tokens with a numeric last token keep the first two as the
                        // address; for example "a:b:80" becomes address "a:b" on port 80.
                        if ((hostTokens.length == 3) && hostTokens[2].matches("\\d+")) {
                            addr = hostTokens[0] + ':' + hostTokens[1];
                            port = Integer.parseInt(hostTokens[2]);
                        } else if ((hostTokens.length == 2) && hostTokens[1].matches("\\d+")) {
                            addr = hostTokens[0];
                            port = Integer.parseInt(hostTokens[1]);
                        } else if (hostTokens.length != 1) {
                            AppLog.logVerbose(serverList, "addServer: malformed server spec \"" + addr + '\"');
                            continue;
                        }
                        final List<GDAppServer> servers;
                        if (serverList.serversFromConfiguration != null) {
                            servers = serverList.serversFromConfiguration;
                        } else {
                            servers = (List<GDAppServer>) GDAndroid.getInstance().getApplicationConfig().get("appServers");
                        }
                        if (servers != null) {
                            for (GDAppServer appServer : servers) {
                                // The match is a substring test plus port equality. Policy address
                                // "gw.h1" on 443 takes the priority of the first app-config server
                                // "h1" on 443.
                                if ((addr.indexOf(appServer.server) != -1) && (port == appServer.port)) {
                                    priority = appServer.priority;
                                    break;
                                }
                            }
                        }
                        serverList.addEntry(new GemsServer(addr, port, priority));
                    }
                }
            }
            if (!serverList.isEmpty()) {
                AppLog.logErrorWithTag(ServerDiscovery.class, logTag, AppLog.formatMessage("getServersFromPolicy(): %s", serverList.toString()));
                return serverList;
            }
        }
        return null;
    }

    /**
     * Returns true only when masterList was replaced, which also resets availableList. Calls with
     * no servers found, or with an unchanged list, return false and leave the current lists in
     * place.
     */
    public boolean switchServerList() {
        boolean refreshed = false;
        String logTag = tag;

        if (useHeritageConfig == null) {
            useHeritageConfig = PolicyReader.getBooleanPolicy("useHeritageConfiguration", false);
        }
        if (serverList == null) {
            serverList = (List<GDAppServer>) GDAndroid.getInstance().getApplicationConfig().get("appServers");
        }
        if (serverConfigKeys == null) {
            serverConfigKeys = new HashMap<>();
            // The policy key is chosen by ordinal: ordinal 0 has none, ordinal 1 reads SERVERS and
            // ordinal 2 reads DOCSSERVERS. Any further GemsService constant throws
            // IllegalStateException here, so adding a constant needs a new case.
            for (GemsService svc : GemsService.values()) {
                String key;
                switch (svc.ordinal()) {
                    case 0:
                        key = null;
                        break;
                    case 1:
                        key = PolicyReader.getStringPolicy("SERVERS");
                        break;
                    case 2:
                        key = PolicyReader.getStringPolicy("DOCSSERVERS");
                        break;
                    default:
                        throw new IllegalStateException(svc.mName);
                }
                serverConfigKeys.put(svc.mGDServiceId, key);
            }
        }
        if (serviceProviders == null) {
            // Providers are fetched once per instance for this service's id and version,
            // restricted to server-type services.
            serviceProviders = GDAndroid.getInstance().getServiceProvidersFor(service.mGDServiceId, service.mGDServiceVersion, GDServiceType.GD_SERVICE_TYPE_SERVER);
        }

        synchronized (lock) {
            if (useHeritage == null) {
                boolean isDevicePushedConfig;
                StringBuilder sb = new StringBuilder();
                final ServerList tmp = getServersFromConfiguration(logTag);
                if ((tmp != null) && !tmp.isEmpty()) {
                    sb.append("appservers ");
                    isDevicePushedConfig = true;
                } else {
                    isDevicePushedConfig = false;
                }
                // Every service's policy key is checked, not only this instance's. Any non-empty
                // policy list or app-config list marks the configuration as device-pushed.
                for (GemsService svc : GemsService.values()) {
                    ServerList list = getServersFromPolicy(serverConfigKeys.get(svc.mGDServiceId), logTag);
                    if ((list != null) && !list.isEmpty()) {
                        sb.append(svc.mName).append(' ');
                        isDevicePushedConfig = true;
                    }
                }
                // Heritage mode needs both a device-pushed configuration and the
                // useHeritageConfiguration policy set to true; otherwise the provider path is
                // used.
                if (isDevicePushedConfig && useHeritageConfig) {
                    sb.append("useHeritage ");
                    useHeritage = Boolean.TRUE;
                } else {
                    useHeritage = Boolean.FALSE;
                }
                AppLog.logWarningFormat(ServerDiscovery.class, "svc-dsc", "Updated useHeritage config to be %b (%s)", useHeritage, sb.toString().trim());
            }
        }

        ServerList serverList = null;
        // The heritage path uses the policy servers for this service and falls back to the app
        // config servers. DOCS takes the app config servers when there are any.
        if (useHeritage) {
            serverList = getServersFromPolicy(serverConfigKeys.get(service.mGDServiceId), tag);
            if (serverList == null) {
                serverList = getServersFromConfiguration(logTag);
            } else if (service == GemsService.DOCS) {
                final ServerList tmp = getServersFromConfiguration(logTag);
                final ServerList tmp2 = new ServerList();
                if (tmp == null || tmp.isEmpty()) {
                    AppLog.logVerboseMessage(this, "svc-dsc", "No DOCS appservers");
                } else {
                    // snapshot returns new GemsServer objects, so the priority change below
                    // affects only these copies and not the cached app-config entries.
                    for (final GDAppServer server : tmp.snapshot()) {
                        boolean existsInPolicy = serverList.findServer(server.server, server.port, true) != null;
                        if (!existsInPolicy) {
                            server.priority = server.priority * 100;
                        }
                        AppLog.logErrorFormat(ServerDiscovery.this, "svc-dsc", "initServers:: DOCS add server %s", server.toString());
                        tmp2.add(server);
                    }
                    serverList = tmp2;
                }
            }
        } else {
            ArrayList<GDAppServer> arrayList = null;

            String name = service.mGDServiceId;
            String version = service.mGDServiceVersion;

            if (serviceProviders.size() > 0) {
                arrayList = new ArrayList<>();
                for (final GDServiceProvider serviceProvider : serviceProviders) {
                    AppLog.logErrorFormat(this, "svc-dsc", "getServersForService: serviceProvider.getIdentifier()=%s", serviceProvider.getIdentifier());
                    boolean found = false;
                    for (GDServiceDetail detail : serviceProvider.getServices()) {
                        // A provider counts only when one of its services matches both the
                        // identifier and the version exactly.
                        if (detail.getIdentifier().equals(name) && detail.getVersion().equals(version)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        AppLog.logVerboseFormat(this, "svc-dsc", "getServersForService: cannot find service '%s' in provider: %s", name, serviceProvider.getIdentifier());
                        continue;
                    }
                    // This identifier is skipped only when several providers exist. When it is the
                    // only provider, its cluster is used.
                    if ((serviceProviders.size() > 1) && serviceProvider.getIdentifier().equalsIgnoreCase("com.solmetro.gdservice-entitlement.enterprise")) {
                        continue;
                    }
                    arrayList.addAll(serviceProvider.getServerCluster());
                    AppLog.logWarningFormat(this, "svc-dsc", "getServersForService: collected %d servers from provider '%s' for service '%s'", serviceProvider.getServerCluster().size(),
                            serviceProvider.getIdentifier(), name);
                }
                if (!arrayList.isEmpty()) {
                    AppLog.logWarningFormat(this, "svc-dsc", "getServersForService: checked %d providers and bound service '%s' to %d servers", serviceProviders.size(), name, arrayList.size());
                } else {
                    AppLog.logVerboseFormat(this, "svc-dsc", "getServersForService: unable to bind service '%s', no providers", name);
                    // An empty collection is turned into null so that the MAIL fallback and the
                    // "No servers configured" path treat it like having no providers.
                    arrayList = null;
                }
            } else {
                AppLog.logVerboseFormat(this, "svc-dsc", "getServersForService: unable to bind service '%s', no providers", name);
            }

            if (arrayList != null) {
                serverList = new ServerList(arrayList);
            }
        }
        if (this.service == GemsService.MAIL) {
            if (serverList == null || serverList.isEmpty()) {
                // For MAIL only, a missing or empty result from either path falls back to the
                // AppServers list.
                serverList = new ServerList(AppServers.instance.getServers());
            }
        }

        int count = 0;
        if (serverList != null) {
            synchronized (serverList) {
                // Sums the bucket sizes purely for the log line; a server stored at two priorities
                // is counted twice.
                for (ArrayList<GemsServer> list : serverList.serversByPriority.values()) {
                    count += list.size();
                }
            }
        }
        AppLog.logWarningFormat(this, "svc-dsc", "Service discovery (heritage=%b) for '%s' locates %d servers", useHeritage, service.mGDServiceId,
                count);

        if (serverList == null || serverList.isEmpty()) {
            AppLog.logErrorWithTag(this, tag, "switchServerList: No servers configured.");
        } else {
            // ServerList equality compares the priority maps, so a list with the same content
            // leaves availableList and attemptedList untouched.
            if (!masterList.equals(serverList)) {
                AppLog.logWarningFormat(this, "svc-dsc", "switchServerList: new server list: %s", serverList);
                masterList = serverList;
                resetAvailableList();
                refreshed = true;
            } else {
                AppLog.logWarningMessage(this, "svc-dsc", "switchServerList: list is unchanged.");
            }
        }
        return refreshed;
    }

    /**
     * Synchronized on this, like the blacklist loop. The old availableList's map is cleared under
     * its own lock, so any code still holding that old reference sees it as empty. A fresh copy of
     * masterList is then filtered.
     */
    public synchronized void resetAvailableList() {
        synchronized (availableList) {
            availableList.serversByPriority.clear();
        }
        availableList = new ServerList(masterList);
        synchronized (this) {
            for (String black : blackList) {
                // A server is removed when its name occurs as a substring of the blacklist entry,
                // as done by removeServersIn.
                availableList.removeServersIn(black);
            }
        }
        attemptedList.clear();
    }

    @Override
    public String toString() {
        return ServerDiscovery.class.getSimpleName() + '[' + '\n' +
                "  Master List: " + masterList + '\n' +
                "  Available List: " + availableList + '\n' +
                "  Attempted List: " + attemptedList + '\n' +
                "Black List: " + blackList + '\n' +
                ']';
    }
}
