/*
 * Holds one row of flagged-entry details: a local id, the parent's local id, and the from, to and
 * cc strings. It converts that row between three forms: a database Cursor row read through
 * CURSOR_MAPPER, ContentValues for writing, and a Parcel. Both ids start at -1 until they are read
 * or set.
 */
package com.garrobex.flagged.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.dao.DbEntity;
import app.dao.RowMapper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class FlaggedDetailsEntity implements Parcelable, DbEntity {
	// CursorMapper for instances of this entity
	public static final CursorMapper CURSOR_MAPPER = new CursorMapper();

	/**
	 * createFromParcel hands the Parcel to the Parcel constructor, and newArray only allocates an
	 * array of null slots.
	 */
	public static final Creator<FlaggedDetailsEntity> CREATOR;

	static {
		// Parcelable Creator instance
		CREATOR = new Creator<FlaggedDetailsEntity>() {
			@Override
			public FlaggedDetailsEntity createFromParcel(Parcel pa) {
				Intrinsics.checkNotNullParameter(pa, "in");
				return new FlaggedDetailsEntity(pa);
			}

			@Override
			public FlaggedDetailsEntity[] newArray(int size) {
				return new FlaggedDetailsEntity[size];
			}
		};
	}

	// Field members of our entity
	public long localId;
	/**
	 * Stays -1 when the object comes from the default constructor or from a cursor without the
	 * parent_local_id column.
	 */
	public long parentLocalId;  //local primary key for the parent entry
	public String from;
	public String toRecipients;
	public String ccRecipients;

	public FlaggedDetailsEntity() {
		super();
		this.localId = -1;
		this.parentLocalId = -1L;
	}

	public FlaggedDetailsEntity(Parcel pa) {
		super();
		Intrinsics.checkNotNullParameter(pa, "pa");
		this.localId = -1;
		this.parentLocalId = -1L;
		// Reads must follow writeToParcel's order: two longs, then from, to and cc, which
		// overwrite the -1 defaults above.
		this.localId = pa.readLong();
		this.parentLocalId = pa.readLong();
		this.from = (String) pa.readString();
		this.toRecipients = (String) pa.readString();
		this.ccRecipients = (String) pa.readString();
	}

	/**
	 * Each column is optional because getColumnIndex returns -1 for a column that is not in the
	 * projection. For example, a cursor selecting only _id and from_ leaves parentLocalId at -1
	 * and both recipient strings null.
	 */
	public FlaggedDetailsEntity(Cursor cursor, DefaultConstructorMarker context) {
		this.localId = -1;
		this.parentLocalId = -1L;
		if (cursor.getColumnIndex("_id") != -1) {
			this.localId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		if (cursor.getColumnIndex("parent_local_id") != -1) {
			this.parentLocalId = cursor.getLong(cursor.getColumnIndex("parent_local_id"));
		}
		if (cursor.getColumnIndex("from_") != -1) {
			this.from = cursor.getString(cursor.getColumnIndex("from_"));
		}
		if (cursor.getColumnIndex("to_recipients") != -1) {
			this.toRecipients = cursor.getString(cursor.getColumnIndex("to_recipients"));
		}
		if (cursor.getColumnIndex("cc_recipients") != -1) {
			this.ccRecipients = cursor.getString(cursor.getColumnIndex("cc_recipients"));
		}
	}

	@Override
	public void setId(long id) {
		this.localId = id;
	}

	@Override
	public long getId() {
		return this.localId;
	}

	public boolean equals(Object other) {
		boolean result;
		if (this == other) {
			result = true;
		} else if (other == null || !Intrinsics.areEqual(this.getClass(), other.getClass())) {
			result = false;
		} else {
			FlaggedDetailsEntity rhs = (FlaggedDetailsEntity) other;
			// Equality needs exactly this class and all five fields matching, and two null strings
			// count as equal.
			result = this.localId == rhs.localId && this.parentLocalId == rhs.parentLocalId && Intrinsics.areEqual(from, rhs.from) && Intrinsics.areEqual(toRecipients, rhs.toRecipients) && Intrinsics.areEqual(ccRecipients, rhs.ccRecipients);
		}
		return result;
	}

	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal entities get equal hashes.
		return Objects.hash(new Object[]{Long.valueOf(this.localId), Long.valueOf(this.parentLocalId), from, toRecipients, ccRecipients});
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public ContentValues toContentValues() {
		// Its keys are the same column names the cursor constructor reads.
		ContentValues result = new ContentValues();
		result.put("_id", Long.valueOf(this.parentLocalId));
		result.put("parent_local_id", Long.valueOf(this.parentLocalId));
		result.put("from_", from);
		result.put("to_recipients", toRecipients);
		result.put("cc_recipients",ccRecipients);

		return result;
	}

	public void writeToParcel(Parcel out, int flags) {
		Intrinsics.checkNotNullParameter(out, "dest");
		out.writeLong(this.localId);
		out.writeLong(this.parentLocalId);
		out.writeString(from);
		out.writeString(toRecipients);
		out.writeString(ccRecipients);
	}

	public static final class CursorMapper implements RowMapper.CursorMapper {
		public CursorMapper() {
		}

		@Override
		public FlaggedDetailsEntity map(Object objectToMap) {
			// The cast runs first, so a non-Cursor argument throws ClassCastException, while a
			// null passes the cast and is then rejected by checkNotNullParameter.
			Cursor cursor = (Cursor) objectToMap;
			Intrinsics.checkNotNullParameter(cursor, "objectToMap");
			return new FlaggedDetailsEntity(cursor, null);
		}
	}
}
