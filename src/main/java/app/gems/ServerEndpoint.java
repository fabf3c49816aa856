/*
 * Holds a server URL, its priority and the time of its last failure. Equality and hashing use only
 * url and priority, so changes to lastFailure never affect equality.
 */
package app.gems;

import java.util.Objects;

/**
 * This class holds url details of some server
 *
 */
public class ServerEndpoint {
    public final String url;
    public final int priority;
    public long lastFailure;

    @Override
    public boolean equals(Object other) {
        return other != null
                && other instanceof ServerEndpoint
                && ((ServerEndpoint) other).url.equals(url)
                && ((ServerEndpoint) other).priority == priority;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, priority);
    }

    public ServerEndpoint(String url, int priority) {
        this.url = url;
        this.priority = priority;
    }
}
