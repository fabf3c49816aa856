/*
 * Link error naming a scheme whose links the access policy forbids; raised by the web and tel
 * handlers.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;

public final class SchemeBlockedError extends LinkError {
    public SchemeBlockedError(String scheme) {
        super("Links with " + scheme + " scheme are blocked by policy", null);
        Intrinsics.checkNotNullParameter(scheme, "scheme");
    }
}
