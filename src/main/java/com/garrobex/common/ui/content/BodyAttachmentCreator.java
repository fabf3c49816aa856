/*
 * Rebuilds a BodyAttachment from a Parcel by reading its ten fields in the exact order
 * BodyAttachment.writeToParcel writes them, so a change to either side needs the same change to
 * the other.
 */
package com.garrobex.common.ui.content;

import android.os.Parcel;
import android.os.Parcelable;

public final class BodyAttachmentCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        long arg0ID = parcel.readLong();
        long arg0ParentLongID = parcel.readLong();
        String arg0ServerID = parcel.readString();
        String arg0ParentServerID = parcel.readString();
        String arg0Name = parcel.readString();
        String arg0ContentID = parcel.readString();
        String arg0ContentType = parcel.readString();
        String arg0DownloadLocation = parcel.readString();
        long arg0FileSize = parcel.readLong();
        // Any nonzero byte reads as true, matching the 1 written for an inline attachment.
        boolean arg0Inline = parcel.readByte() != (byte) 0;
        return new BodyAttachment(arg0ID, arg0ParentLongID,
                arg0ServerID, arg0ParentServerID, arg0Name, arg0ContentID, arg0ContentType,
                arg0DownloadLocation, arg0FileSize, arg0Inline);
    }

    @Override
    public Object[] newArray(int size) {
        // Array entries all start as null.
        return new BodyAttachment[size];
    }
}
