/*
 * A Parcelable value holding an item id and a nullable name, rebuilt only from a Parcel.
 * writeToParcel and the Parcel constructor form a pair. equals, hashCode and toString all use both
 * fields, and all three treat a null name without failing.
 */
package com.garrobex.tasksnotes.ui.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import b.b.b.a.StringUtil;
import kotlin.jvm.internal.Intrinsics;

public class ItemInfo implements Parcelable {

    /**
     * Raw Creator whose methods return Object; the Parcelable framework looks it up by the CREATOR
     * name to rebuild instances.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ItemInfo(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new ItemInfo[size];
        }
    };

    public final long itemId;
    public final String itemName;

    public ItemInfo(Parcel parcel) {
        Intrinsics.checkNotNull(parcel, "Parcel cannot be null.");
        // Reads must keep the same order as writeToParcel, long then string, or the fields get
        // each other's bytes.
        this.itemId = parcel.readLong();
        this.itemName = parcel.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (!getClass().equals(o.getClass())) {
            return false;
        } else {
            ItemInfo that = (ItemInfo) o;
            if (this.itemId != that.itemId) {
                return false;
            } else {
                // TextUtils.equals treats two null names as equal.
                if (!TextUtils.equals(this.itemName, that.itemName)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // For itemId 1 and a null name: Long.hashCode(1) is 1, so 53 * (1 + 159) + 0 gives 8480.
        return 53 * (Long.valueOf(itemId).hashCode() + 159) + (this.itemName == null ? 0 : this.itemName.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder sb = StringUtil.builder("{");
        sb.append(this.itemId);
        sb.append(", ");
        String str = this.itemName;
        // A null name prints as nothing after the comma.
        if (str == null) {
            str = "";
        }
        return StringUtil.appendAndBuild(sb, str, "}");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.itemId);
        dest.writeString(this.itemName);
    }
}
