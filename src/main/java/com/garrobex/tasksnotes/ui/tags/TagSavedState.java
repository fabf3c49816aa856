/*
 * Parcelable snapshot of a tag's data object and selected flag. Data is kept only if it is
 * Parcelable or Serializable; other data is logged and stored as null. The data goes to the Parcel
 * with writeValue, followed by the flag as an int.
 */
package com.garrobex.tasksnotes.ui.tags;

import android.os.Parcel;
import android.os.Parcelable;

import app.gcs2.AppLog;

import java.io.Serializable;

public class TagSavedState implements Parcelable {
    public TagSavedState(Object data, boolean selected) {
        // Parcel.writeValue can write these two kinds; null is also writable.
        if (data instanceof Parcelable || data instanceof Serializable) {
            this.data = data;
        } else {
            AppLog.logVerboseMessage(this, "TagSavedState", "Tried to save a tag without parcelable or serializable data");
            this.data = null;
        }
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<TagSavedState> CREATOR = new Parcelable.Creator() {
        @Override
        public TagSavedState createFromParcel(Parcel source) {
            return new TagSavedState(source);
        }

        @Override
        public TagSavedState[] newArray(int size) {
            return new TagSavedState[size];
        }
    };

    public TagSavedState(Parcel source) {
        // BaseTagData's class loader is used to resolve any Parcelable class that readValue finds.
        data = source.readValue(BaseTagData.class.getClassLoader());
        selected = (source.readInt() == 1);
    }

    public final Object data;
    public final boolean selected;
}
