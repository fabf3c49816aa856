/*
 * Declares write operations over named tables: insert, update by where clause or by row id, delete
 * by row id or by where clause, plus begin/end batch and flush calls.
 */
package app.database2;

import android.content.ContentValues;

public interface DbAccess {
    long insert2(String tableName, String nullColumnHack, ContentValues contentValues);

    int update2(String tableName, ContentValues cv, String where, String[] selectionArgs);

    int updateById(String tableName, long itemId, ContentValues cv, String where, String[] selectionArgs);

    int deleteById(String tableName, long itemId);

    int delete2(String tableName, String where, String[] selectionArgs);

    void beginBatch();

    void endBatch();

    void flush();
}
