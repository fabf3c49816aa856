/*
 * Link error whose message names the scheme that no installed app could open.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;

public final class AppNotInstalledError extends LinkError {
    public AppNotInstalledError(String scheme) {
        super("Application for " + scheme + " links is not installed", null);
        Intrinsics.checkNotNullParameter(scheme, "scheme");
    }
}
