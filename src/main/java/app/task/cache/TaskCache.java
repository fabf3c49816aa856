/*
 * Cursor-backed query cache over the "Tasks" table, keyed by the syncServerId column, that maps
 * rows through TaskEntity.CREATOR. Each notify override only forwards to CursorQueryBase.
 */
package app.task.cache;

import app.database.DatabaseOperations;
import app.dao.DbEntity;
import app.dao.RowMapper;
import app.cache.query.CursorQueryBase;

import com.garrobex.task.repository.TaskEntity;

import java.util.List;

public class TaskCache extends CursorQueryBase<TaskEntity> {
    public TaskCache(DatabaseOperations dbOperations) {
        super(dbOperations);
    }

    @Override
    public RowMapper.CursorMapper<TaskEntity> createMapper() {
        return TaskEntity.CREATOR;
    }

    @Override
    public void notifyInvalidated() {
        super.notifyInvalidated();
    }

    @Override
    public void notifyChanged(DbEntity value) {
        super.notifyChanged(value);
    }

    @Override
    public void notifyEntitiesChanged(List<TaskEntity> entities) {
        super.notifyEntitiesChanged(entities);
    }

    @Override
    public void notifyCleared() {
        super.notifyCleared();
    }

    @Override
    public String getTableName() {
        return "Tasks";
    }

    @Override
    public String getIdColumn() {
        // Rows are identified by syncServerId, not by _id.
        return "syncServerId";
    }
}
