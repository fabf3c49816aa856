package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query used to identify attachments that are not deleted by returning the parent local ids of attachments
 * that are not deleted. Compatible with {@link LocalParentIdColumnMapper}.
 */
public final class AttachmentsNotDeletedByParentLocalFilter extends QueryExecutor {

    public AttachmentsNotDeletedByParentLocalFilter() {
        // Distinct, so a parent with three live attachments yields its id only once. Only
        // parent_local_id is projected, as the mapper expects.
        super(new QueryParams(
                true,
                "Attachments",
                new String[]{"parent_local_id"},
                String.format("%s = 0", "deleted"),
                null,
                null,
                null,
                null,
                null
        ));
    }
}
