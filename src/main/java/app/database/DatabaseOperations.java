/*
 * Declares the database calls the program can make without depending on a concrete SQLite class:
 * transactions, row insert, update and delete, raw SQL, and queries that return an Android Cursor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface DatabaseOperations<SQLiteTransactionListenerClass, SQLiteStatementClass> {

    /**
     * Transaction calls; SqliteDatabaseOperations passes each one straight to its wrapped
     * database.
     */
    void endTransaction();
    void beginTransaction();

    int delete(String table, String whereClause, String[] whereArgs);
    long insert(String table, String nullColumnHack, ContentValues values);
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
    void setTransactionSuccessful();
    void execSql(String sql);

    boolean inTransaction();

    /**
     * The parameters line up with the clauses of a SELECT, and the limit travels as a string.
     */
    Cursor query(boolean distinct, String table, String[] columns,
                 String selection, String[] selectionArgs, String groupBy,
                 String having, String orderBy, String limit);

    Cursor rawQuery(String sql, String[] selectionArgs);
    long insertWithOnConflict(String table, String nullColumnHack,
                              ContentValues initialValues, int conflictAlgorithm);
}
