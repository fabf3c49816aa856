package app.gems;

import android.text.TextUtils;

import com.solmetro.gd.GDAppServer;

import java.util.Locale;

import launcher.util.Extractor;

/**
 * This class gets an app server configuration as input and transforms it to a server endpoint
 * whose URL is the server (prefixed with "https://" if it has no protocol) followed by ":" and the port.
 *
 */
public class ServerUrlMapper implements Extractor<GDAppServer, ServerEndpoint> {

    /**
     * Transforms app server instance to launcher server endpoint instance
     *
     * @param server input object with configuration.
     * @return server endpoint
     */
    @Override
    public ServerEndpoint extract(GDAppServer server) {
        StringBuilder url = new StringBuilder();
        boolean hasProtocol = false;
        if (!TextUtils.isEmpty(server.server)) {
            String lower = server.server.trim().toLowerCase(Locale.US);
            hasProtocol = lower.startsWith("http://") || lower.startsWith("https://");
        }
        url.append(hasProtocol ? server.server : "https://" + server.server)
            .append(':')
            .append(server.port);
        return new ServerEndpoint(url.toString(), server.priority);
    }

}
