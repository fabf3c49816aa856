/*
 * Holds one attachment's local and server ids, name, content id and type, download location, size
 * and inline flag, with only the download location reassignable after construction. Instances
 * travel through a Parcel field by field, and BodyAttachmentCreator reads them back in the same
 * fixed order, so the two classes must change together. equals and hashCode cover all ten fields,
 * and two null strings count as equal.
 */
package com.garrobex.common.ui.content;

import android.os.Parcel;
import android.os.Parcelable;

import app.policy.Media;

import java.util.Objects;

public final class BodyAttachment implements Parcelable, Media {
    public static final BodyAttachmentCreator CREATOR;

    public final long id;

    public final long parentLocalId;

    public final String serverId;

    public final String parentServerId;

    public final String name;

    public final String contentId;

    public final String contentType;

    /**
     * Not final, yet equals and hashCode both read it, so changing it while the object sits in a
     * hashed collection leaves it under the wrong bucket.
     */
    public String downloadLocation;

    public final long fileSize;

    public final boolean inline;

    public BodyAttachment(long id, long parentLocalId, String serverId,
            String parentServerId, String name, String contentId,
            String contentType, String downloadLocation, long fileSize,
            boolean isInline) {
        this.id = id;
        this.parentLocalId = parentLocalId;
        this.serverId = serverId;
        this.parentServerId = parentServerId;
        this.name = name;
        this.contentId = contentId;
        this.contentType = contentType;
        this.downloadLocation = downloadLocation;
        this.fileSize = fileSize;
        this.inline = isInline;
    }

    public long getSize() {
        return this.fileSize;
    }

    public boolean isValid() {
        return this.inline;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Write order must match the read order in BodyAttachmentCreator.createFromParcel exactly; the
     * string fields may be null, and the inline flag is written as byte 1 or 0.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.parentLocalId);
        parcel.writeString(this.serverId);
        parcel.writeString(this.parentServerId);
        parcel.writeString(this.name);
        parcel.writeString(this.contentId);
        parcel.writeString(this.contentType);
        parcel.writeString(this.downloadLocation);
        parcel.writeLong(this.fileSize);
        parcel.writeByte(this.inline ? (byte) 1 : (byte) 0);
    }

    /**
     * Zero means no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Same reference is equal at once; otherwise the other object must be a BodyAttachment whose
     * ten fields all match, with strings compared through Objects.equals so null matches null.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof BodyAttachment) {
                BodyAttachment that = (BodyAttachment) other;
                if (this.id != that.id || this.parentLocalId != that.parentLocalId
                        || !Objects.equals(this.serverId, that.serverId)
                        || !Objects.equals(this.parentServerId, that.parentServerId)
                        || !Objects.equals(this.name, that.name)
                        || !Objects.equals(this.contentId, that.contentId)
                        || !Objects.equals(this.contentType, that.contentType)
                        || !Objects.equals(this.downloadLocation, that.downloadLocation)
                        || this.fileSize != that.fileSize || this.inline != that.inline) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // Fields are folded with multiplier 31 in the same order equals checks them, with a null
        // string adding 0; for example id 5 hashes to 5, then parentLocalId 2 gives 5 * 31 + 2 =
        // 157.
        int result = Long.valueOf(this.id).hashCode();
        result = result * 31 + Long.valueOf(this.parentLocalId).hashCode();
        result = result * 31 + (this.serverId != null ? this.serverId.hashCode() : 0);
        result = result * 31 + (this.parentServerId != null ? this.parentServerId.hashCode() : 0);
        result = result * 31 + (this.name != null ? this.name.hashCode() : 0);
        result = result * 31 + (this.contentId != null ? this.contentId.hashCode() : 0);
        result = result * 31 + (this.contentType != null ? this.contentType.hashCode() : 0);
        result = result * 31 + (this.downloadLocation != null ? this.downloadLocation.hashCode() : 0);
        result = result * 31 + Long.valueOf(this.fileSize).hashCode();
        result = result * 31 + (this.inline ? 1 : 0);
        return result;
    }

    public String toString() {
        return "BodyAttachment(id=" + this.id + ", parentLocalId=" + this.parentLocalId
                + ", serverId=" + this.serverId + ", parentServerId=" + this.parentServerId
                + ", name=" + this.name + ", contentId=" + this.contentId + ", contentType="
                + this.contentType + ", downloadLocation=" + this.downloadLocation + ", fileSize="
                + this.fileSize + ", isInline=" + this.inline + ")";
    }

    static {
        // The Parcelable mechanism looks up this static CREATOR field to rebuild instances.
        CREATOR = new BodyAttachmentCreator();
    }
}
