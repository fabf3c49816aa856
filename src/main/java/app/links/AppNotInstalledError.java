package app.links;

/**
 * Message names the scheme, e.g. "Application for tel links is not installed".
 */
public final class AppNotInstalledError extends LinkError {
    public AppNotInstalledError(String scheme) {
        super("Application for " + scheme + " links is not installed", null);
        i.k.b.i_2.d(scheme, "scheme");
    }
}
