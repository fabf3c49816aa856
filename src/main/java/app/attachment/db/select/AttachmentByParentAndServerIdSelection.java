package app.attachment.db.select;

import androidx.annotation.NonNull;

import app.dao.query.SelectQuery;

/**
 * Query used to filter attachment by parent and attachments id columns.
 */
public final class AttachmentByParentAndServerIdSelection extends SelectQuery {

    /**
     * Constructor
     * @param parentServerId the parent server id of the attachment
     * @param attachmentServerId the server id of the attachment
     */
    public AttachmentByParentAndServerIdSelection(@NonNull String parentServerId, @NonNull String attachmentServerId) {
        // The arguments bind in order: parentServerId goes to parent_server_id and
        // attachmentServerId to syncServerId. Both must match.
        super(new Clause("Attachments",
                String.format("%s = ? AND %s = ?", "parent_server_id", "syncServerId"),
                new String[]{parentServerId, attachmentServerId}));
    }
}
