/*
 * Holds one autodiscovery outcome, handed from background work to the setup fragment.
 */
package app.account.setup;

/**
 * Results from Autodiscovery
 */
public class AutodiscoveryResult {
    /**
     * True only when the discovered bundle is non-empty and both username and server are
     * non-empty.
     */
    public final boolean valid;
    public final String username;
    public final String domain;
    public final String server;
    public final boolean sslError;

    public AutodiscoveryResult(String username, String domain, String server, boolean valid, boolean sslError) {
        this.username = username;
        this.domain = domain;
        this.server = server;
        this.valid = valid;
        this.sslError = sslError;
    }
}
