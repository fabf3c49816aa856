/*
 * Checked exception carrying only a message; the downloader throws it when no attachment row
 * matches the request.
 */
package app.attachment.download.error;

public class AttachmentNotFoundException extends Exception {
    public AttachmentNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
