/*
 * Loads as ExchangeEntity objects the Notes rows that are linked to a server record, by running a
 * NotesRequest through the NotesDataSource taken from ServiceLocator.
 */
package app.attachment.sync;

import app.dao.query.QueryExecutor;
import app.feature.NotesDataSource;
import app.gcs2.ServiceLocator;

import com.garrobex.repository.ExchangeEntity;

import java.util.List;

public class NotesSyncQuery extends SyncEntityQuery
{
    @Override
    public List<ExchangeEntity> loadEntities()
    {
        NotesDataSource ds= ServiceLocator.get(NotesDataSource.class);
        NotesRequest request = new NotesRequest();
        return ds.query(request, ExchangeEntity::new);
    }

    public static class NotesRequest extends QueryExecutor
    {
        public NotesRequest()
        {
            // The filter drops rows whose syncServerId is NULL or empty, so only rows with a
            // server id are loaded.
            super(new QueryExecutor.QueryParams("Notes", ExchangeEntity.columnNames, "syncServerId IS NOT NULL AND syncServerId != \"\"", null, null, null, null, null));
        }
    }
}
