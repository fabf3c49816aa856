package app.gcs2;

/**
 * Exception type for expressing the case when no auth token is available.
 */
public class NoAuthTokenException extends GcsException {

    /**
     * Constructs a new exception.
     */
    public NoAuthTokenException() {
        // Always carries this fixed message and no cause.
        super("No GD Auth Token");
    }
}
