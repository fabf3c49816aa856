/*
 * Link error with a caller-supplied message; UemAppStoreHandler uses it for every failure.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;

public final class MessageLinkError extends LinkError {
    public MessageLinkError(String message) {
        super(message, null);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
