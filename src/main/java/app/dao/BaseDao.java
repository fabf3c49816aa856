package app.dao;

import android.database.Cursor;

import app.dao.query.QueryExecutor;
import app.database.DatabaseOperations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for a DAO that inserts entities and maps query results.
 *
 * @param <E> mapped database object type
 */
public abstract class BaseDao<E extends DbEntity> {
    public final DatabaseOperations database;
    public final RowMapper.CursorMapper<E> mapper;

    public BaseDao(DatabaseOperations database) {
        this.database = database;
        // This runs in the base constructor, before subclass fields are initialized. createMapper
        // therefore must not depend on the subclass's own instance fields.
        this.mapper = createMapper();
    }

    /**
     * Inserts single object to database {@link #database}.
     *
     * @param object single object that is converted to content values.
     */
    public void insert(E object) {
        insertAll(Collections.singletonList(object));
    }

    /**
     * Inserts list of objects to database {@link #database} in one transaction
     * and sets the returned identifiers on them.
     *
     * @param objects list of objects that is converted
     *                to content values separately.
     */
    public void insertAll(List<E> objects) {
        // The inserts are all-or-nothing: if any insert throws, endTransaction runs without
        // setTransactionSuccessful and everything is rolled back. Ids already set on earlier
        // objects stay set even after a rollback.
        database.beginTransaction();
        try {
            for (E object : objects) {
                long id = database.insert(
                        getTableName(),
                        getIdColumn(),
                        object.toContentValues()
                );
                object.setId(id);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Executes query and maps each row to required output.
     * @param queryWrapper object that provides select query
     * @param mapper mapper that maps {@link Cursor} rows to R type
     * @param <R> resulting type that is converted from {@link Cursor}
     * @return list of converted {@link Cursor} values
     */
    public <R> List<R> query(QueryExecutor queryWrapper, RowMapper.CursorMapper<R> mapper) {
        // Never returns null. The result is empty when the cursor is null or has no rows, and
        // try-with-resources closes the cursor in every case.
        List<R> results = new ArrayList<>(0);
        try (Cursor cursor = queryWrapper.execute(database)) {
            if (cursor != null) {
                int rowCount = cursor.getCount();
                if (rowCount > 0) {
                    results = new ArrayList<>(rowCount);
                    // A fresh cursor sits before the first row, so it has to be moved before
                    // reading.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        results.add(mapper.map(new CursorRow(cursor)));
                        cursor.moveToNext();
                    }
                }
            }
        }
        return results;
    }

    /**
     * Constructs default mapper for entity objects.
     * @return new mapper for creating entity objects
     */
    public abstract RowMapper.CursorMapper<E> createMapper();

    /**
     * Return table name for subclass.
     * @return table name for subclass.
     */
    public abstract String getTableName();

    /**
     * Return column name of identifier in database.
     * @return identifier column name
     */
    public abstract String getIdColumn();
}
