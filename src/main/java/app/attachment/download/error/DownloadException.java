/*
 * Checked exception that carries only a detail message up to its caller.
 */
package app.attachment.download.error;

public class DownloadException extends Exception {
    public DownloadException(String detailMessage) {
        super(detailMessage);
    }
}
