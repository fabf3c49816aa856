/*
 * Remembers one chosen server per service. Entries are loaded at construction from the
 * savedGemsServers config key, and save writes them back as one JSON string per service. getServer
 * treats entries older than 24 hours as absent without removing them.
 */
package app.gems;

import app.launcher.LauncherConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCache {

    public final Map<String, CachedServer> entries = new ConcurrentHashMap<>();

    public ServerCache() {
        HashMap<String, CachedServer> persisted =
                LauncherConfig.config.getMap("savedGemsServers", CachedServer.class);
        // With no saved map the cache starts empty.
        if (persisted != null) {
            entries.putAll(persisted);
        }
    }

    // Persists every entry as a JSON string keyed by service.
    public final void save() {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, CachedServer> entry : entries.entrySet()) {
            CachedServer cachedServer = entry.getValue();
            ServerEndpoint server = cachedServer.server;
            JSONObject object = new JSONObject();
            try {
                object.put("url", server.url);
                object.put("priority", server.priority);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A separate try block lets the timestamp still be written even if putting url or
            // priority failed.
            try {
                object.put("timestamp", cachedServer.timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(entry.getKey(), object.toString());
        }
        LauncherConfig.config.putMap("savedGemsServers", map);
    }

    // Returns the cached server only if it was stored less than 24 hours ago.
    public ServerEndpoint getServer(String service) {
        CachedServer cachedServer = entries.get(service);
        // Example: an entry stored 23.9 hours ago truncates to 23 and is returned; at 24 hours it
        // yields null.
        return (cachedServer != null
                && TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - cachedServer.timestamp) < 24) ?
                cachedServer.server : null;
    }

}
