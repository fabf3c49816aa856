/*
 * Loads as ExchangeEntity objects the Tasks rows that are linked to a server record, by running a
 * TasksRequest through the TaskCache taken from ServiceLocator.
 */
package app.attachment.sync;

import app.dao.query.QueryExecutor;
import app.gcs2.ServiceLocator;
import app.task.cache.TaskCache;

import com.garrobex.repository.ExchangeEntity;

import java.util.List;

public class TasksSyncQuery extends SyncEntityQuery
{
    @Override
    public List<ExchangeEntity> loadEntities()
    {
        TaskCache ds= ServiceLocator.get(TaskCache.class);
        TasksRequest request = new TasksRequest();
        return ds.query(request, ExchangeEntity::new);
    }

    public static class TasksRequest extends QueryExecutor
    {
        public TasksRequest()
        {
            // The filter drops rows whose syncServerId is NULL or empty, so only rows with a
            // server id are loaded.
            super(new QueryExecutor.QueryParams("Tasks", ExchangeEntity.columnNames, "syncServerId IS NOT NULL AND syncServerId != \"\"", null, null, null, null, null));
        }
    }
}
