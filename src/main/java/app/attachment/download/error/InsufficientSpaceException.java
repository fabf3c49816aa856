/*
 * Checked exception carrying only a message; raised before downloading when the free-space check
 * fails.
 */
package app.attachment.download.error;

public class InsufficientSpaceException extends Exception {
    public InsufficientSpaceException(String detailMessage) {
        super(detailMessage);
    }
}
