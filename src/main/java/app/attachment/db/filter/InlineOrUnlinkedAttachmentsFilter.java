package app.attachment.db.filter;

import app.dao.query.QueryExecutor;

/**
 * Query for the distinct parent local ids of attachments that are not deleted and are either not inline,
 * or inline without a content id. Compatible with {@link LocalParentIdColumnMapper}.
 */
public final class InlineOrUnlinkedAttachmentsFilter extends QueryExecutor {
    
    /** Constructor */
    public InlineOrUnlinkedAttachmentsFilter() {
        // The leading true makes the query distinct, so each parent local id appears once. This
        // holds however many of its attachments qualify.
        super(new QueryParams(
                true,
                "Attachments",
                new String[]{"parent_local_id"},
                String.format("(%s = 0 AND %s = 0) OR (%s IS NULL AND %s = 1 AND %s = 0)",
                        "is_inline", "deleted",
                        "content_id", "is_inline", "deleted"),
                null,
                null,
                null,
                null,
                null
        ));
    }
}
