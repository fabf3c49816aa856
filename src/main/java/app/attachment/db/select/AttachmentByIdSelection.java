package app.attachment.db.select;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import app.dao.query.SelectQuery;

import com.garrobex.attachment.AttachmentEntity;

/**
 * Query used to match an {@link AttachmentEntity} by its local and server id.
 */
public final class AttachmentByIdSelection extends SelectQuery {

    /**
     * Constructor
     *
     * @param attachment the attachment to use for the query
     */
    public AttachmentByIdSelection(@NonNull final AttachmentEntity attachment) {
        // Matches on either id, so it can return two rows when the server id and the row id belong
        // to different attachments.
        super(new Clause("Attachments",
                "syncServerId=? OR " + BaseColumns._ID + "=?",
                new String[]{attachment.serverId, String.valueOf(attachment.rowId)}));
    }
}
