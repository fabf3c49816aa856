/*
 * Task cache that rejects bulk inserts with UnsupportedOperationException and points additions to
 * the task provider. Reads and notifications come unchanged from TaskCache.
 */
package app.task.cache;

import app.database.DatabaseOperations;

import com.garrobex.task.repository.TaskEntity;

import java.util.List;

public class ReadOnlyTaskCache extends TaskCache {
    public ReadOnlyTaskCache(DatabaseOperations dbOperations) {
        super(dbOperations);
    }

    @Override
    public void insertAll(List<TaskEntity> entities) {
        throw new UnsupportedOperationException("Task entity should be added with TaskProvider");
    }
}
