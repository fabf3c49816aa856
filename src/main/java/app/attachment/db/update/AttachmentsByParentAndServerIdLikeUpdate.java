package app.attachment.db.update;

import android.content.ContentValues;

import app.dao.query.UpdateRequest;

/**
 * Request to update the parent server id of attachments that have a fake server id.
 */
public class AttachmentsByParentAndServerIdLikeUpdate extends UpdateRequest {

    /**
     * Constructor for AttachmentsByParentAndServerIdLikeUpdate
     *
     * @param attId the parent id of the attachments to update
     * @param attParentId the parent server id to set
     */
    public AttachmentsByParentAndServerIdLikeUpdate(String attId, String attParentId) {
        // Despite its name, attId is matched against parent_server_id, and attParentId becomes the
        // new parent_server_id. Only rows whose syncServerId starts with FAKE_SERVER_ID are
        // changed.
        super(
                new WhereClause(
                        "Attachments",
                        String.format("%s = ? AND %s LIKE ? ", "parent_server_id", "syncServerId"),
                        new String[]{attId, "FAKE_SERVER_ID%"}
                ),
                parentServerIdValues(attParentId)
        );
    }

    /**
     * @param parentServerId the parent server id to set
     * @return the values holding only the parent server id
     */
    private static ContentValues parentServerIdValues(String parentServerId) {
        final ContentValues values = new ContentValues();
        // Only parent_server_id is written, so every other column of the matched rows keeps its
        // value.
        values.put("parent_server_id", parentServerId);
        return values;
    }
}
