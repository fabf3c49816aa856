/*
 * Checked exception carrying only a message; the downloader throws it when the server returns no
 * attachment content.
 */
package app.attachment.download.error;

public class DownloadFailedException extends Exception {
    public DownloadFailedException(String detailMessage) {
        super(detailMessage);
    }
}
