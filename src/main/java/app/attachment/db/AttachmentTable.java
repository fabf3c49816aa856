package app.attachment.db;

import app.dao.RowMapper;
import app.cache.query.CursorQueryBase;
import app.database.DatabaseOperations;

import com.garrobex.attachment.AttachmentEntity;

/**
 * Class to query attachments in the database
 */
public class AttachmentTable extends CursorQueryBase<AttachmentEntity> {

    /**
     * Constructor
     *
     * @param operations the database operations for the table
     */
    public AttachmentTable(DatabaseOperations operations) {
        super(operations);
    }

    @Override
    public RowMapper.CursorMapper<AttachmentEntity> createMapper() {
        // Rows are mapped by the mapper shared on AttachmentEntity, not by one created per call.
        return AttachmentEntity.cursorMapper;
    }

    @Override
    public String getIdColumn() {
        // Lookups by id use the sync server id column, not the local _ID primary key.
        return "syncServerId";
    }

    @Override
    public String getTableName() {
        return "Attachments";
    }

}
