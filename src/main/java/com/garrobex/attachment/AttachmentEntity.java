/*
 * Holds one attachment row and moves it between a database cursor, ContentValues, a Parcel and
 * Java equality. Cursor rows come in through two mappers: the id-only mapper fills the local id,
 * server id and download location, and the full mapper uses the private cursor constructor to read
 * every column that is present. toContentValues adds the attachment columns on top of what the
 * superclass provides, and writeToParcel together with the Parcel constructor and CREATOR carries
 * an instance between components. A new field must be added to the cursor constructor,
 * toContentValues, both parcel methods, equals and hashCode together.
 */
package com.garrobex.attachment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.dao.RowMapper;
import app.policy.Media;
import com.garrobex.repository.ExchangeEntity;

import java.util.Objects;

public class AttachmentEntity extends ExchangeEntity 
								implements Parcelable, Media {

	/**
	 * Stays -1 unless a constructor sets it or the cursor has the parent_local_id column.
	 */
	public long parentLocalId = -1L;
	public String parentServerId = null;
	public String name = null;
	/**
	 * Zero when no size column was read; getSize returns it.
	 */
	public long size = 0L;
	public String contentId = null;
	public String contentType = null;
	public String contentLocation = null;
	/**
	 * Stored as an integer in the database; the cursor constructor treats any value above zero as
	 * true.
	 */
	public boolean inline = false;
	public long lastModifiedDate = 0L;
	/**
	 * The id-only mapper fills this as well, unlike the other attachment fields.
	 */
	public String downloadLocation = null;
	/**
	 * Read and written the same way as inline.
	 */
	public boolean deleted = false;


	/**
	 * Lightweight cursor mapper that reads only the ids and the download location
	 */
	public static final class IdOnlyCursorMapper implements RowMapper.CursorMapper<AttachmentEntity> {
		
		/**
		 * Missing columns leave the local id at -1 and the server id and download location null,
		 * so the mapper works on projections that hold only some of these columns.
		 */
		@Override
		public AttachmentEntity map(Cursor c) {
			long rowId = -1L;
			if(c.getColumnIndex("_id") != -1){
				rowId = c.getLong(c.getColumnIndex("_id"));
			}
			String serverId = null;
			if (c.getColumnIndex(Columns.ATTACHMENT_SERVER_ID) != -1) {
				serverId = c.getString(c.getColumnIndex(Columns.ATTACHMENT_SERVER_ID));
			}

			String downloadLocation = null;
			if (c.getColumnIndex(Columns.DOWNLOAD_LOCATION) != -1) {
				downloadLocation = c.getString(c.getColumnIndex(Columns.DOWNLOAD_LOCATION));
			}

			AttachmentEntity attachmentEntity = new AttachmentEntity(rowId, serverId);
			attachmentEntity.downloadLocation = downloadLocation;
			
			return attachmentEntity;
		}
		
	};
	
	/**
	 * Full cursor mapper
	 */
	public static final class FullCursorMapper implements RowMapper.CursorMapper<AttachmentEntity> {

		/**
		 * Any column the cursor lacks keeps the default set on its field declaration.
		 */
		@Override
		public AttachmentEntity map(Cursor cursor) {
			return new AttachmentEntity(cursor);
		}
		
	};
	
	// Shared instance of the full cursor mapper
	public static final FullCursorMapper cursorMapper = new FullCursorMapper();
	
	/**
	 * Column names of the attachment table
	 */
	public static class Columns {
	    
        /**
         * The id-only mapper and the cursor constructor both use this constant to read the server
         * id.
         */
        public static final String ATTACHMENT_SERVER_ID = "syncServerId";
        public static final String PARENT_LOCAL_ID = "parent_local_id";
        public static final String PARENT_SERVER_ID = "parent_server_id";
        public static final String NAME = "name";
        public static final String SIZE = "size";
        public static final String CONTENT_ID = "content_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT_LOCATION = "content_location";
        public static final String IS_INLINE = "is_inline";
        public static final String LAST_MODIFIED_DATE = "last_modified_date";
        public static final String DOWNLOAD_LOCATION = "download_location";
        public static final String DELETED = "deleted"; 
	}

	/**
	 * Default constructor
	 */
	public AttachmentEntity() {
		super();
	}
	
	/**
	 * Constructor without a local id
	 * @param serverId - server id
	 */
	public AttachmentEntity(String serverId) {
		// Passes -1 as the local id, the same value the mappers use when no _id column is present.
		super(-1L, serverId);
	}
	
	/**
	 * Constructor
	 * @param rowId - local id
	 * @param serverId - server id
	 */
	public AttachmentEntity(long rowId, String serverId) {
		super(rowId, serverId);
	}
	
	/**
	 * Constructor
	 * @param c - cursor to read data from
	 */
	private AttachmentEntity(Cursor c) {
		super();
        // Each column is read only when getColumnIndex finds it (not -1), because reading at index
        // -1 would fail; a partial projection leaves the other fields at their declared defaults.
        if (c.getColumnIndex("_id") != -1){
            rowId = c.getLong(c.getColumnIndex("_id"));
        }

        if (c.getColumnIndex(Columns.PARENT_LOCAL_ID) != -1){
            parentLocalId = c.getLong(c.getColumnIndex(Columns.PARENT_LOCAL_ID));
        }

		if(c.getColumnIndex(Columns.ATTACHMENT_SERVER_ID) != -1) {
			serverId = c.getString(c.getColumnIndex(Columns.ATTACHMENT_SERVER_ID));
		}
		
		if(c.getColumnIndex(Columns.PARENT_SERVER_ID) != -1) {
			parentServerId = c.getString(c.getColumnIndex(Columns.PARENT_SERVER_ID));
		}

		if(c.getColumnIndex(Columns.NAME) != -1) {
			name = c.getString(c.getColumnIndex(Columns.NAME));
		}
		
		if(c.getColumnIndex(Columns.SIZE) != -1) {
			size = c.getLong(c.getColumnIndex(Columns.SIZE));
		}
		
		if(c.getColumnIndex(Columns.CONTENT_ID) != -1) {
			contentId = c.getString(c.getColumnIndex(Columns.CONTENT_ID));
		}
		
		if(c.getColumnIndex(Columns.CONTENT_TYPE) != -1) {
			contentType = c.getString(c.getColumnIndex(Columns.CONTENT_TYPE));
		}
		
		if(c.getColumnIndex(Columns.CONTENT_LOCATION) != -1) {
			contentLocation = c.getString(c.getColumnIndex(Columns.CONTENT_LOCATION));
		}
		
		if(c.getColumnIndex(Columns.IS_INLINE) != -1) {
			// Example: a stored 1 gives true and 0 gives false; any positive number counts as
			// true.
			inline = c.getInt(c.getColumnIndex(Columns.IS_INLINE)) > 0;
		}
		
		if(c.getColumnIndex(Columns.LAST_MODIFIED_DATE) != -1) {
			lastModifiedDate = c.getLong(c.getColumnIndex(Columns.LAST_MODIFIED_DATE));
		}
		
		if(c.getColumnIndex(Columns.DOWNLOAD_LOCATION) != -1) {
			downloadLocation = c.getString(c.getColumnIndex(Columns.DOWNLOAD_LOCATION));
		}
		
		if(c.getColumnIndex(Columns.DELETED) != -1) {
			deleted = c.getInt(c.getColumnIndex(Columns.DELETED)) > 0;
		}
	}
	
	/**
	 * Constructor
	 * @param id - local id
	 * @param sId - server id
	 * @param pId - parent id
	 * @param pSId - parent server id
	 * @param n - attachment name
	 * @param s - attachment size
	 * @param cId - attachment content id
	 * @param cType - attachment content type
	 * @param cName - attachment content location
	 * @param i - isInline
	 * @param d - last modified date
	 * @param dLoc - download location
	 * @param del - deleted
	 */
	public AttachmentEntity(long id, 
							String sId, 
							long pId,
							String pSId,
							String n,
							long s,
							String cId,
							String cType,
							String cName,
							boolean i,
							long d,
							String dLoc,
							boolean del) {

		super(id, sId);
		
		parentLocalId = pId;
		parentServerId = pSId;
		name = n;
		size = s;
		contentId = cId;
		contentType = cType;
		contentLocation = cName;
		inline = i;
		lastModifiedDate = d;
		downloadLocation = dLoc;
		deleted = del;
	}
	
	/**
	 * Constructor
	 * @param in - parcel to read data from
	 */
	public AttachmentEntity(Parcel in) {
		// The reads after super(in) must follow the order writeToParcel uses after serverId;
		// swapping two reads would shift every later value into the wrong field.
		super(in);
		
		parentLocalId = in.readLong();
		parentServerId = in.readString();
		name = in.readString();
		size = in.readLong();
		contentId = in.readString();
		contentType = in.readString();
		contentLocation = in.readString();
		// Booleans travel as a single byte, 0x01 for true and 0x00 for false.
		inline = in.readByte() != 0x00;
		lastModifiedDate = in.readLong();
		downloadLocation = in.readString();
		deleted = in.readByte() != 0x00;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		/*
		 * Entity ids first, then the attachment fields
		 */
		dest.writeLong(rowId);
		// The order of every write here is what the Parcel constructor reads back; the values
		// after serverId are read there in exactly this sequence.
		dest.writeString(serverId);
		dest.writeLong(parentLocalId);
		dest.writeString(parentServerId);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeString(contentId);
		dest.writeString(contentType);
		dest.writeString(contentLocation);
		dest.writeByte((byte) (inline ? 0x01 : 0x00));
		dest.writeLong(lastModifiedDate);
		dest.writeString(downloadLocation);
		dest.writeByte((byte) (deleted ? 0x01 : 0x00));
	}
	
	/**
	 * Static field used to generate instances of this class from the parcel 
	 */
	public static final Parcelable.Creator<AttachmentEntity> CREATOR = new Parcelable.Creator<AttachmentEntity>() {
		@Override
		public AttachmentEntity createFromParcel(Parcel in) {
			// Rebuilds the entity from a parcel that writeToParcel produced.
			return new AttachmentEntity(in);
		}

		@Override
		public AttachmentEntity[] newArray(int size) {
			return new AttachmentEntity[size];
		}
	};

	public String getContentType() {
		return this.contentType;
	}

	@Override
	public long getSize() {
		return this.size;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares with getClass rather than instanceof, so an instance of a subclass never equals
		// an AttachmentEntity.
		if (o == null || getClass() != o.getClass()) return false;
		AttachmentEntity that = (AttachmentEntity) o;
		// All 13 fields count, rowId and deleted included, so two copies of one attachment that
		// differ only in local id are not equal.
		return rowId == that.rowId &&
				parentLocalId == that.parentLocalId &&
				size == that.size &&
				inline == that.inline &&
				lastModifiedDate == that.lastModifiedDate &&
				deleted == that.deleted &&
				Objects.equals(serverId, that.serverId) &&
				Objects.equals(parentServerId, that.parentServerId) &&
				Objects.equals(name, that.name) &&
				Objects.equals(contentId, that.contentId) &&
				Objects.equals(contentType, that.contentType) &&
				Objects.equals(contentLocation, that.contentLocation) &&
				Objects.equals(downloadLocation, that.downloadLocation);
	}

	@Override
	public int hashCode() {
		// Hashes the same 13 fields that equals compares, so equal objects get equal hashes;
		// change both together.
		return Objects.hash(rowId, serverId, parentLocalId, parentServerId, name, size, contentId, contentType, contentLocation, inline, lastModifiedDate, downloadLocation, deleted);
	}

	@Override
	public ContentValues toContentValues() {
		// Starts from the superclass values, then adds every Columns entry except
		// ATTACHMENT_SERVER_ID.
		ContentValues v = super.toContentValues();
		v.put(AttachmentEntity.Columns.PARENT_LOCAL_ID, parentLocalId);
		v.put(AttachmentEntity.Columns.PARENT_SERVER_ID, parentServerId);
		v.put(AttachmentEntity.Columns.NAME, name);
		v.put(AttachmentEntity.Columns.SIZE, size);
		v.put(AttachmentEntity.Columns.CONTENT_ID, contentId);
		v.put(AttachmentEntity.Columns.CONTENT_TYPE, contentType);
		v.put(AttachmentEntity.Columns.CONTENT_LOCATION, contentLocation);
		// inline and deleted go in as Booleans; the cursor constructor reads them back as integers
		// above zero.
		v.put(AttachmentEntity.Columns.IS_INLINE, inline);
		v.put(AttachmentEntity.Columns.LAST_MODIFIED_DATE, lastModifiedDate);
		v.put(AttachmentEntity.Columns.DOWNLOAD_LOCATION, downloadLocation);
		v.put(AttachmentEntity.Columns.DELETED, deleted);
		return v;
	}

	@Override
	public boolean isValid() {
		return inline;
	}

	@Override
	public String getName() {
		return name;
	}
	public boolean isAttachedToServer() {
		// Example: "ATTACHED_SERVER_ID7" gives true, while a null serverId or one with any other
		// prefix gives false.
		return serverId != null && serverId.startsWith("ATTACHED_SERVER_ID");
	}


}
