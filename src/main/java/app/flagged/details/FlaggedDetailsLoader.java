package app.flagged.details;

import app.cache.query.CursorQueryBase;
import app.dao.RowMapper;
import app.database.DatabaseOperations;

import com.garrobex.flagged.repository.FlaggedDetailsEntity;

/**
 * The FlaggedEmailDetails table of the task database (written from its callers: TaskProvider
 * registers one, FlaggedBatchOperation inserts through it).
 */
public class FlaggedDetailsLoader extends CursorQueryBase<FlaggedDetailsEntity> {

    public FlaggedDetailsLoader(DatabaseOperations operations) {
        super(operations);
    }

    @Override
    public RowMapper.CursorMapper<FlaggedDetailsEntity> createMapper() {
        return FlaggedDetailsEntity.CURSOR_MAPPER;
    }

    @Override
    public String getIdColumn() {
        return "_id";
    }

    @Override
    public String getTableName() {
        return "FlaggedEmailDetails";
    }
}
