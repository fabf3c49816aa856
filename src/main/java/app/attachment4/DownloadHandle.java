/*
 * Mutable holder whose connection AttachmentManager closes when cancelling a download.
 */
package app.attachment4;

import app.exchange.service.EwsConnection;

public class DownloadHandle {
    public EwsConnection task;
}
