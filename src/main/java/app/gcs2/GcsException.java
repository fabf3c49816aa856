/*
 * Checked exception for GCS errors, with a nested IOException subtype that also carries a numeric
 * status code for callers to branch on.
 */
package app.gcs2;

import java.io.IOException;

/**
 * Exception type for GCS errors
 */
public class GcsException extends Exception {
    public GcsException(String message) {
        super(message);
    }
    public GcsException(Throwable throwable) {
        super(throwable);
    }

    public GcsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An IOException rather than a GcsException, so it travels through I/O code paths and keeps
     * its statusCode.
     */
    public static class StatusException extends IOException {

        public final int statusCode;

        public StatusException(String message, int sCode) {
            super(message);
            statusCode = sCode;
        }
    }
}
