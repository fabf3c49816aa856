package app.links;

/**
 * Passed to onError callbacks rather than thrown by the link handlers here.
 */
public abstract class LinkError extends Exception {
    public LinkError(String message, i.k.b.f_2 $constructor_marker) {
        super(message);
    }
}
