/*
 * Keeps a priority-ordered queue of server endpoints for each service name, built from the app's
 * server clusters, and picks a usable server from it. Construction registers a ConfigListener for
 * config and policy update events, and that listener rebuilds every known service's queue through
 * refreshServers. findAvailable skips servers whose lastFailure falls inside a retry window.
 * refreshServers also drops the persisted choice in ServerCache when the new list no longer offers
 * its URL.
 */
package app.gems;

import app.notes.list.AppHelpers;
import launcher.util.EventBus;
import launcher.util.LauncherLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class searches for GEMS servers
 *
 */
public class GemsServerRegistry {


    public static final int DEFAULT_PRIORITY = 0;

    /**
     * Retry window after a failure while the queue holds other servers to try.
     */
    public static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(60);

    /**
     * Shorter window for a lone server, which has no fallback.
     */
    public static final long SINGLE_SERVER_TTL_MS = TimeUnit.MINUTES.toMillis(1);

    public static final class GemsServerHolder {
        public static final GemsServerRegistry INSTANCE = new GemsServerRegistry();
    }

    public final Map<String, Queue<ServerEndpoint>> servers = new ConcurrentHashMap<>();
    public final ServerCache cache = new ServerCache();

    public final EventBus.EventListener2<EventBus.EventType> listener = new ConfigListener(this);

    public GemsServerRegistry() {
        EventBus.register(listener, EventBus.EventType.class, "gd_config_update");
        EventBus.register(listener, EventBus.EventType.class, "gd_policy_update");
    }

    // Returns the first server that has not failed within the retry interval.
    public final ServerEndpoint findAvailable(Queue<ServerEndpoint> list) {
        // Example: a lone server that failed 90 seconds ago is past the 60000 ms window and is
        // returned again; in a two-server queue it stays skipped for an hour.
        final long ttl = list.size() == 1 ? SINGLE_SERVER_TTL_MS : CACHE_TTL_MS;
        for (ServerEndpoint server : list) {
            // A lastFailure of 0 marks a server that has never failed.
            if (server.lastFailure == 0 || System.currentTimeMillis() - server.lastFailure > ttl) {
                return server;
            }
        }
        return null;
    }

    public final void refreshServers(String service) {
        List<ServerEndpoint> entries = AppHelpers.mapList(AppHelpers.getServerClusters(service), new ServerUrlMapper());
        // Shuffling before a stable sort randomizes the order among equal priorities; lower
        // priority values still come first.
        Collections.shuffle(entries);
        Collections.sort(entries, new PriorityComparator());
        Queue<ServerEndpoint> result = new ConcurrentLinkedQueue<>(entries);
        servers.put(service, result);
        final String format = "App server list for service:" + service;
        LauncherLog.logInfoTagged(GemsServerRegistry.class, "LAUNCHER_LIB", format);
        if (!result.isEmpty()) {
            for (ServerEndpoint server : result) {
                final String info = new StringBuilder("server:")
                        .append(server.url)
                        .append(" available for providing service:")
                        .append(service)
                        .toString();
                LauncherLog.logInfoTagged(GemsServerRegistry.class, "LAUNCHER_LIB", info);
            }
        } else {
            final String info = "No server available for providing service:" + service;
            LauncherLog.logInfoTagged(GemsServerRegistry.class, "LAUNCHER_LIB", info);
        }

        ServerEndpoint cachedServer = cache.getServer(service);
        if (cachedServer != null) {
            for (ServerEndpoint server : result) {
                if (server.url.equals(cachedServer.url)) return;
            }
            // The cached server is no longer offered for this service
            if (cache.entries.remove(service) != null) {
                // Save only when this call removed the entry, avoiding a needless write.
                cache.save();
            }
        }
    }
}
