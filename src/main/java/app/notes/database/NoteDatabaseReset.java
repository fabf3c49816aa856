/*
 * Deletes the notes database file on a data reset, after logging the action at error level;
 * INSTANCE is the one shared instance.
 */
package app.notes.database;

import app.cleanup.Clearable;
import app.gcs2.AppLog;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.file.File;

public final class NoteDatabaseReset implements Clearable {
    /**
     * Shared instance.
     */
    public static final NoteDatabaseReset INSTANCE = new NoteDatabaseReset();

    @Override
    public void clear() {
        AppLog.logErrorMessage(this, "data-reset", "Clearing notes database");
        SQLiteDatabase.deleteDatabase(new File("NoteProvider.db"));
    }
}
