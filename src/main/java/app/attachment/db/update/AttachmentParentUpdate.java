package app.attachment.db.update;

import android.content.ContentValues;

import app.dao.query.UpdateRequest;

/** Update query to associate an attachment with the provided server id using the provided parent local id as the where condition. */
public class AttachmentParentUpdate extends UpdateRequest {

    /**
     * Constructor
     *
     * @param newParentServerId the server id of the new parent of the attachments
     * @param parentLocalId the local id of the parent that has been uploaded to the server
     */
    public AttachmentParentUpdate(String newParentServerId, String parentLocalId) {
        // The IS NULL condition limits the update to rows not yet linked to a server parent.
        // Running it again leaves rows that were already set unchanged.
        super(
                new WhereClause(
                        "Attachments",
                        String.format("%s IS NULL AND %s = ?", "parent_server_id", "parent_local_id"),
                        new String[]{parentLocalId}

                ),
                parentServerIdValues(newParentServerId)
        );
    }

    /**
     * @param parentServerId the parent server id to set
     * @return the values holding only the parent server id
     */
    private static ContentValues parentServerIdValues(String parentServerId) {
        final ContentValues values = new ContentValues();
        // Only parent_server_id is written, so parent_local_id still identifies the same parent
        // after the update.
        values.put("parent_server_id", parentServerId);
        return values;
    }
}
