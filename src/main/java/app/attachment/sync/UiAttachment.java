/*
 * Immutable holder for one attachment's server-side values; every field is final and set once, in
 * the constructor.
 */
package app.attachment.sync;

/**
 * One server attachment as read from an EWS item, in the order AppUtils.buildAttachment passes its
 * values.
 */
public final class UiAttachment
{
    public final String serverId;
    public final String parentServerId;
    public final String name;
    public final long size;
    public final String contentId;
    public final String contentType;
    public final String contentLocation;
    public final boolean inline;
    public final long lastModifiedDate;

    /**
     * Six String and two long parameters sit side by side, so callers must pass values in exactly
     * this order; swapping two of the same type still compiles.
     */
    public UiAttachment(String serverId, String parentServerId, String name, long size, String contentId,
                        String contentType, String contentLocation, boolean inline, long lastModifiedDate)
    {
        this.serverId = serverId;
        this.parentServerId = parentServerId;
        this.name = name;
        this.size = size;
        this.contentId = contentId;
        this.contentType = contentType;
        this.contentLocation = contentLocation;
        this.inline = inline;
        this.lastModifiedDate = lastModifiedDate;
    }
}
