/*
 * Deletes the Folders.db SQLite file when its clear hook runs, writing an error-level log entry
 * first so every reset shows up in the log.
 */
package email.folders;

import app.cleanup.Clearable;
import app.gcs2.AppLog;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.file.File;

/**
 * Clear the folders database when data is reset
 */
public final class FolderDatabaseReset implements Clearable
{
    public static final FolderDatabaseReset INSTANCE = new FolderDatabaseReset();

    @Override
    public void clear()
    {
        AppLog.logErrorMessage(this, "data-reset", "Clearing folders database");
        SQLiteDatabase.deleteDatabase(new File("Folders.db"));
    }
}
