/*
 * Clearable that deletes the key-value database file, named the same as the one
 * KeyValueDatabaseHelper opens, through a shared instance.
 */
package store.keyvalue;

import app.cleanup.Clearable;
import app.gcs2.AppLog;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.file.File;

public final class KeyValueDatabaseReset implements Clearable {

    public static final KeyValueDatabaseReset INSTANCE = new KeyValueDatabaseReset();

    @Override
    public void clear() {
        // Delete database file
        AppLog.logErrorMessage(this, "data-reset", "Clearing key-value database");
        SQLiteDatabase.deleteDatabase(new File("KeyValue.db"));
    }
}
