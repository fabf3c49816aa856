/*
 * Wraps one AttachmentInfo as a final reference; equality and hashing are not overridden.
 */
package app.attachment4;

import app.attachment3.AttachmentInfo;

/**
 * Simple holder of request data.
 */
public class RequestHolder {

    public final AttachmentInfo requestKey;

    public RequestHolder(final AttachmentInfo requestKey) {
        this.requestKey = requestKey;
    }
}
