/*
 * Checked exception carrying only a message; the downloader throws it when policy refuses an
 * attachment.
 */
package app.attachment.download.error;

public class AttachmentBlockedException extends Exception {
    public AttachmentBlockedException(String detailMessage) {
        super(detailMessage);
    }
}
