/*
 * Extends the base DAO with a list of DataObserver callbacks that hear about inserts,
 * conflict-aware writes, bulk updates and deletes. Each write call runs in one transaction. Its
 * notification goes out only after endTransaction, and only when no exception escaped. Observers
 * live in a synchronized list, and every notify method walks it while holding that list's lock.
 */
package app.dao;

import androidx.annotation.Nullable;

import app.dao.query.SelectQuery;
import app.dao.query.UpdateRequest;
import app.database.DatabaseOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO that notifies registered observers about inserts, updates and deletes.
 */
public abstract class CachedDao<E extends DbEntity> extends BaseDao<E> {
    /**
     * Each notify method iterates inside synchronized (observers), which a synchronized list needs
     * for safe iteration. A callback that adds or removes observers changes the list mid-iteration
     * and makes the iterator throw.
     */
    public final List<DataObserver<E>> observers;

    public CachedDao(DatabaseOperations database) {
        super(database);
        this.observers = Collections.synchronizedList(new ArrayList<>());
    }

    @Override
    public void insertAll(List<E> objects) {
        // By this point the base insert has committed and set the ids, so observers receive the
        // same list with ids filled in.
        super.insertAll(objects);
        notifyEntitiesChanged(objects);
    }

    /**
     * Writes each object with the caller's conflict algorithm, stores the returned id on it, then
     * notifies observers with the whole list.
     */
    public void updateAll(List<E> objects, int conflictAlgorithm) {
        database.beginTransaction();
        try {
            for (E object : objects) {
                long id = database.insertWithOnConflict(
                        getTableName(),
                        getIdColumn(),
                        object.toContentValues(),
                        conflictAlgorithm
                );
                object.setId(id);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyEntitiesChanged(objects);
    }

    public void notifyInvalidated() {
        synchronized (observers) {
            for (DataObserver<E> observer : observers) {
                observer.onInvalidated();
            }
        }
    }

    /**
     * Passes the entity, which may be null, to onChanged of every observer.
     */
    public void notifyChanged(@Nullable DbEntity entity) {
        synchronized (observers) {
            for (DataObserver<E> observer : observers) {
                observer.onChanged(entity);
            }
        }
    }

    public void notifyEntitiesChanged(List<E> entity) {
        synchronized (observers) {
            for (DataObserver<E> observer : observers) {
                observer.onEntitiesChanged(entity);
            }
        }
    }

    public void notifyCleared() {
        synchronized (observers) {
            for (DataObserver<E> observer : observers) {
                observer.onCleared();
            }
        }
    }

    /**
     * Observers get onCleared only when at least one row was removed; a zero count returns
     * quietly. If the delete throws, the transaction ends without success and no notification is
     * sent.
     */
    public int deleteWhere(SelectQuery query) {
        @SuppressWarnings("ConstantConditions")
        int affectedRows = 0;
        database.beginTransaction();
        try {
            SelectQuery.Clause clause = query.clause;
            affectedRows = database.delete(clause.table, clause.where, clause.args);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (affectedRows > 0) {
            notifyCleared();
        }
        return affectedRows;
    }

    @SuppressWarnings({"rawtypes", "UnusedReturnValue"})
    public int updateWhere(UpdateRequest updateRequest) {
        @SuppressWarnings("ConstantConditions")
        int affectedRows = 0;
        database.beginTransaction();
        try {
            UpdateRequest.WhereClause clause = updateRequest.where;
            affectedRows = database.update(
                    clause.table,
                    updateRequest.values,
                    clause.whereClause,
                    clause.whereArgs
            );
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (affectedRows > 0) {
            notifyInvalidated();
        }
        return affectedRows;
    }
}
