/*
 * Carries the password and authentication mode handed to one autodiscovery run.
 */
package app.account.setup;

/**
 * AutoDiscovery parameters
 */
public class AutodiscoveryParams {
    public final String password;
    public final int authMode;

    public AutodiscoveryParams(String password, int authMode) {
        this.password = password;
        this.authMode = authMode;
    }
}
