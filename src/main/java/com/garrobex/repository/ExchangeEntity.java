/*
 * Maps one exchange record between a database row read through a Cursor, ContentValues for writes,
 * and a Parcel for passing between Android components. A rowId of -1 marks a record with no stored
 * id; the no-argument constructor sets it, and toContentValues checks for it. writeToParcel and
 * the Parcel constructor must keep the same field order: a long, then a string.
 */
package com.garrobex.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.dao.DbEntity;
import com.google.common.base.Preconditions;

public class ExchangeEntity implements Parcelable, DbEntity {
    /**
     * Projection naming the two columns the Cursor constructor reads; the static block below fills
     * it once.
     */
    public static String[] columnNames;
    public static final Creator<ExchangeEntity> CREATOR = new Creator<ExchangeEntity>() {
        @Override
        public ExchangeEntity createFromParcel(Parcel source) {
            return new ExchangeEntity(source);
        }

        @Override
        public ExchangeEntity[] newArray(int size) {
            return new ExchangeEntity[size];
        }
    };
    public long rowId = -1;
    public String serverId = null;

    static {
        String[] exchangeColumns = {
                "_id",
                "syncServerId"
        };
        columnNames = exchangeColumns;
    }

    public ExchangeEntity() {
        this(-1, null);
    }

    public ExchangeEntity(long id, String exchangeId) {
        this.rowId = id;
        this.serverId = exchangeId;
    }

    public ExchangeEntity(Cursor cursor) {
        Preconditions.checkNotNull(cursor, "Cursor is null");

        // Columns missing from the projection keep their defaults
        int rowIndex = cursor.getColumnIndex("_id");
        if (rowIndex != -1) {
            this.rowId = cursor.getLong(rowIndex);
        }

        int serverIndex = cursor.getColumnIndex("syncServerId");
        if (serverIndex != -1) {
            this.serverId = cursor.getString(serverIndex);
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; swapping either side would corrupt both
     * values.
     */
    public ExchangeEntity(Parcel in) {
        this.rowId = in.readLong();
        this.serverId = in.readString();
    }

    @Override
    public void setId(long tid) {
        this.rowId = tid;
    }

    @Override
    public long getId() {
        return this.rowId;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Omits _id while rowId is -1; e.g. rowId 7 yields _id 7 plus syncServerId, while rowId -1
        // yields only syncServerId.
        if (this.rowId != -1) {
            values.put("_id", this.rowId);
        }
        // A null serverId is still put, as an explicit null value.
        values.put("syncServerId", this.serverId);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.rowId);
        dest.writeString(this.serverId);
    }
}
