package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query used to filter attachment by parent and attachments id columns.
 */
public class AttachmentsByParentAndServerIdFilter extends QueryExecutor {

    /**
     * Constructor
     *
     * @param parentId the parent id of the attachment
     * @param attId the attachment id of the attachment
     */
    public AttachmentsByParentAndServerIdFilter(String parentId, String attId) {
        // The arguments bind in order: parentId to parent_server_id and attId to syncServerId.
        // Swapping them changes which rows match.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s = ? AND %s = ?", "parent_server_id", "syncServerId"),
                new String[]{parentId, attId},
                null,
                null,
                null,
                null
        ));
    }
}
