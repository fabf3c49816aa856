/*
 * Fans each DatabaseOperations call out to every registered listener, so several observers can
 * follow the same database writes.
 */
package app.batch;

import android.content.ContentValues;

import app.database2.DatabaseOperations;

import java.util.ArrayList;
import java.util.List;

/** Hands each database change on to every listener, in the order they were added. */
public class CompositeDbListener implements DatabaseOperations {
    /**
     * The list is a plain ArrayList and is called in insertion order. A listener added twice gets
     * each call twice, and with no listeners each call does nothing.
     */
    public final List<DatabaseOperations> listeners = new ArrayList<>();

    @Override
    public void beginTransaction() {
        // An exception thrown by one listener propagates at once, and the listeners after it are
        // not called.
        for (DatabaseOperations listener : listeners) {
            listener.beginTransaction();
        }
    }

    @Override
    public void endTransaction() {
        for (DatabaseOperations listener : listeners) {
            listener.endTransaction();
        }
    }

    @Override
    public void setTransactionSuccessful() {
        for (DatabaseOperations listener : listeners) {
            listener.setTransactionSuccessful();
        }
    }

    @Override
    public void upsertRow(String tableName, long id, ContentValues contentValues) {
        for (DatabaseOperations listener : listeners) {
            listener.upsertRow(tableName, id, contentValues);
        }
    }

    @Override
    public void insertRow(String tableName, long id, ContentValues contentValues) {
        for (DatabaseOperations listener : listeners) {
            listener.insertRow(tableName, id, contentValues);
        }
    }

    @Override
    public void deleteRows(String tableName, long id) {
        for (DatabaseOperations listener : listeners) {
            listener.deleteRows(tableName, id);
        }
    }

    @Override
    public void deleteAll(int conflictAlgorithm, String tableName, String whereClause, String[] whereArgs) {
        for (DatabaseOperations listener : listeners) {
            listener.deleteAll(conflictAlgorithm, tableName, whereClause, whereArgs);
        }
    }

    @Override
    public void updateRows(int conflictAlgorithm, String tableName, ContentValues contentValues, String whereClause, String[] whereArgs) {
        for (DatabaseOperations listener : listeners) {
            listener.updateRows(conflictAlgorithm, tableName, contentValues, whereClause, whereArgs);
        }
    }
}
