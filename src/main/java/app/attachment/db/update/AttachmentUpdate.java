package app.attachment.db.update;

import android.content.ContentValues;
import android.provider.BaseColumns;

import app.dao.query.UpdateRequest;

/**
 * Update request used to update an attachment in the entity database.
 */
public final class AttachmentUpdate extends UpdateRequest {

    /**
     * Constructor
     *
     * @param attachmentId an {@code attachmentId} that identifies the attachment to update
     * @param updateValues the values to be used to update the attachment
     */
    public AttachmentUpdate(long attachmentId, AttachmentValues updateValues) {
        // Matches by local _ID only. When no row has that id, nothing is updated.
        super(
                new WhereClause(
                        "Attachments", BaseColumns._ID + "=?",
                        new String[]{String.valueOf(attachmentId)}
                ),
                createValues(updateValues)
        );
    }

    /**
     * @param updateValues the values to be used to update the attachment
     * @return the values used to update the attachment
     */
    private static ContentValues createValues(AttachmentValues updateValues) {
        // All nine columns are written on every call. Any null String in updateValues overwrites
        // the stored value with NULL.
        final ContentValues values = new ContentValues();

        values.put("syncServerId", updateValues.syncServerId);
        values.put("parent_server_id", updateValues.parentServerId);
        values.put("name", updateValues.name);
        values.put("size", updateValues.size);
        values.put("content_id", updateValues.contentId);
        values.put("content_type", updateValues.contentType);
        values.put("content_location", updateValues.contentLocation);
        // ContentValues stores the boolean, which SQLite keeps as 1 or 0. The filters compare
        // is_inline against 1 and 0.
        values.put("is_inline", updateValues.inline);
        // parent_local_id and deleted are never written here, so they keep their current values.
        values.put("last_modified_date", updateValues.lastModifiedDate);

        return values;
    }

    /** All the values that will be updated */
    public static final class AttachmentValues {

        /** The server id to which this attachment is linked */
        public final String syncServerId;

        /** The name of the attachment */
        public final String name;

        /** The content type of the attachment */
        public final String contentType;

        /** The id that will be used during inline content retrieval */
        public final String contentId;

        /** The remote url, if applicable, where the attachment can be retrieved */
        public final String contentLocation;

        /** The size, in bytes, of the attachment */
        public final long size;

        /** Flag indicating whether the content is inline content */
        public final boolean inline;


        /** The last modified date of the attachment */
        public final long lastModifiedDate;

        /** The parent server id to which this attachment belongs to. */
        public final String parentServerId;

        /**
         *
         * @param syncServerId the server id to which this attachment is linked
         * @param parentServerId the parent server id to which this attachment belongs to
         * @param name the name of the attachment
         * @param size the size, in bytes, of the attachment
         * @param contentId the content id
         * @param contentType the content type
         * @param contentLocation the url of the attachment
         * @param inline flag indicating whether the attachment is an inline resource
         * @param lastModifiedDate the last modified date of the attachment
         */
        public AttachmentValues(String syncServerId, String parentServerId, String name, long size, String contentId,
                                String contentType, String contentLocation, boolean inline, long lastModifiedDate) {
            // No validation happens here. Null strings are accepted and later written as NULL.
            this.syncServerId = syncServerId;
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
}
