package app.links;

/**
 * Carries a free-form message; UemAppStoreHandler uses it for every failure.
 */
public final class MessageLinkError extends LinkError {
    public MessageLinkError(String message) {
        super(message, null);
        i.k.b.i_2.d(message, "message");
    }
}
