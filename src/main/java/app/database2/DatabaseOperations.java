/*
 * Declares transaction control, row writes keyed by table name and id, and bulk update and delete
 * that take a conflict algorithm and a where clause with its arguments.
 */
package app.database2;

import android.content.ContentValues;

public interface DatabaseOperations
{
    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();

    void upsertRow(String tableName, long id, ContentValues contentValues);

    void insertRow(String tableName, long id, ContentValues contentValues);

    void deleteRows(String tableName, long id);

    void deleteAll(int conflictAlgorithm, String tableName, String whereClause, String[] whereArgs);

    void updateRows(int conflictAlgorithm, String tableName, ContentValues contentValues, String whereClause, String[] whereArgs);
}
