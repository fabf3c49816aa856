/*
 * Link error raised when the UrlOpener or EmailSender returns false for a link of the named
 * scheme.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;

public final class SecureAppNotInstalledError extends LinkError {
    public SecureAppNotInstalledError(String scheme) {
        super("Secure application for " + scheme + " links is not installed", null);
        Intrinsics.checkNotNullParameter(scheme, "scheme");
    }
}
