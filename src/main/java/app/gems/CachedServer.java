/*
 * Pairs a server endpoint with the millisecond time it was cached, for ServerCache to age out.
 */
package app.gems;

import java.io.Serializable;

public class CachedServer implements Serializable {
    public ServerEndpoint server;
    public long timestamp;

    public CachedServer(ServerEndpoint server, long timestamp) {
        this.server = server;
        this.timestamp = timestamp;
    }
}
