/*
 * Base for schema helpers, with a static method that reads one long value from a query.
 */
package app.notes.database;

import android.database.Cursor;

import app.database.DatabaseOperations;

public abstract class SqliteHelper implements SchemaUpgrader {

    public static long queryLong(DatabaseOperations database, String sql) {
        // Stays -1 for a null cursor or an empty result; only the first column of the first row is
        // read.
        long result = -1;
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }
}
