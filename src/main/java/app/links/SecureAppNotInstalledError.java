package app.links;

/**
 * Raised when the secure opener or mail sender refuses the link.
 */
public final class SecureAppNotInstalledError extends LinkError {
    public SecureAppNotInstalledError(String scheme) {
        super("Secure application for " + scheme + " links is not installed", null);
        i.k.b.i_2.d(scheme, "scheme");
    }
}
