/*
 * Holds a GEMS server's host, port and priority and turns them into a full URL that is cached
 * after first use. buildUrl adds the port and the default scheme when they are missing, and getUrl
 * stores its result. Equality and hashing use host, port and priority.
 */
package app.servers.discovery;

import app.gcs2.StringChecks;

import com.solmetro.gd.GDAppServer;
import com.solmetro.utils.AppServers;

import org.apache.commons.lang3.StringUtils;

import java.util.Locale;
import java.util.Objects;

public class GemsServer extends GDAppServer{
    /**
     * Cache filled by getUrl; once set it is never rebuilt, so later changes to server or port are
     * not reflected.
     */
    public String resolvedUrl;

    /**
     * Copies host, port and priority only; the copy builds its own URL on its first getUrl call.
     */
    public GemsServer(GemsServer server) {
        super(server.server, server.port, server.priority);
    }

    public GemsServer(String url, int port, int priority) {
        super(url, port, priority);
    }

    public final String buildUrl() {
        String url = server;
        // The port is appended only if hasPort reports none and the port is positive; for example,
        // host "h" with port 443 becomes "h:443" before the scheme is prefixed.
        if (!StringChecks.hasPort(super.server) && port > 0) {
            url = server + ":" + port;
        }
        url = url.trim();
        boolean hasProtocol = false;
        if (!StringUtils.isBlank(url)) {
            String lower = url.trim().toLowerCase(Locale.US);
            hasProtocol = lower.startsWith("http://") ||
                    lower.startsWith("https://");
        }
        // Prefix the default protocol unless the address already has one
        if (!hasProtocol) {
            url = AppServers.instance.defaultScheme + "://" + url;
        }
        return url;
    }

    /**
     * synchronized so that concurrent first calls build and store the URL once.
     */
    public synchronized String getUrl() {
        if (resolvedUrl == null) {
            resolvedUrl = buildUrl();
        }
        return resolvedUrl;
    }

    @Override
    public boolean equals(final Object obj) {
        // The host match is case-sensitive, unlike ServerComparator, which ignores case.
        if (obj instanceof GemsServer) {
            GDAppServer srv = (GDAppServer) obj;
            return server.equals(srv.server) &&
                    Objects.equals(port, srv.port) &&
                    priority == srv.priority;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(server, port, priority);
    }

    @Override
    public String toString() {
        return StringChecks.hasPort(super.server) ?
                String.format(Locale.US, "(priority: %d) %s", super.priority,
                        super.server) :
                String.format(Locale.US, "(priority: %d) %s:%d", super.priority,
                        super.server, super.port);
    }
}
