/*
 * Gives a cached DAO an observe method that wraps a query in an Observable; the query runs again
 * for each subscriber, and rows are mapped with this DAO's mapper.
 */
package app.cache.query;

import app.database.DatabaseOperations;
import app.dao.CachedDao;
import app.dao.DbEntity;
import app.dao.query.QueryExecutor;

public abstract class CursorQueryBase<E extends DbEntity> extends CachedDao<E> {

    public CursorQueryBase(DatabaseOperations database) {
        super(database);
    }

    public io.reactivex.Observable<E> observe(QueryExecutor source) {
        QueryState<E> state = new QueryState<>();
        return io.reactivex.Observable.create(new CursorQuerySubscription(state, source, database, mapper));
    }
}
