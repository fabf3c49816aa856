package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query to return {@link AttachmentEntity} objects that have a fake server id, but have a parent server id.
 */
public class FakeServerIdAttachmentsFilter extends QueryExecutor {

    /**
     * Constructor
     */
    public FakeServerIdAttachmentsFilter() {
        // The trailing % makes this a prefix match on FAKE_SERVER_ID. Rows still lacking a parent
        // server id are excluded.
        super(new QueryParams(
                "Attachments",
                null,
                String.format("%s LIKE ? AND %s IS NOT NULL", "syncServerId", "parent_server_id"),
                new String[]{"FAKE_SERVER_ID%"},
                null,
                null,
                null,
                null
        ));
    }
}
